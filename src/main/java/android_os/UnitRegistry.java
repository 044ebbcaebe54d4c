/*
 * Builds, once when the class is first initialised, the catalogue of unit groups that the
 * converter reads. Each ItemGroup is filled with ListedItem entries and appended to the shared
 * static list unitGroups, which ends up holding fourteen groups in the order they are added below.
 * In each item the factor says how many of the group's reference unit (the one with factor 1, such
 * as the metre, litre, gram, second, km/h or kelvin) one of that unit is. Some items also carry an
 * offset, two flags and an input mode. Derived factors are computed from a few local base
 * quantities and CalcEngine constants, so related units stay consistent with each other.
 */
package android_os;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/*************************************************************
 * The unit Converter Data Model, held in static unit groups.
 *
 * The Unit conversion factors for temperature are a bit different than
 * for the other units. The base unit for the temperature category is the Kelvin.
 *************************************************************/

public class UnitRegistry {

  static final BigDecimal zero = new BigDecimal(0);

  /**
   * Public, static and mutable, and filled only by the static block below. Group order is the
   * order of the add calls: distance, area, volume, mass, time, speed, frequency, force, pressure,
   * energy, power, temperature, fuel consumption and data sizes.
   */
  public  static List<ItemGroup> unitGroups = new ArrayList<>();

    /**
     * These twelve items are the same objects that are added to their groups, kept here so other
     * code can reach them directly without searching the list. As blank static finals, each must
     * be assigned exactly once in the static block, or the class does not compile.
     */
    public final static ListedItem grams;
    public final static ListedItem kilograms;
    public final static ListedItem hoursMinutesSeconds;
    public final static ListedItem metresPerSecond;
    public final static ListedItem kilometresPerHour;
    public final static ListedItem hoursPerKilometre;
    public final static ListedItem watts;
    public final static ListedItem caloriesPerHour;
    public final static ListedItem degreesCentigrade;
    public final static ListedItem degreesFahrenheit;
    public final static ListedItem degreesReaumur;
    public final static ListedItem degreesDelisle;


    static {

        // BigDecimal.valueOf(double) goes through Double.toString, so 0.3048 becomes the exact
        // decimal 0.3048 and not the binary approximation that new BigDecimal(0.3048) would give.
        // Every decimal literal in this block relies on that.
        BigDecimal feet = BigDecimal.valueOf(0.3048);
        BigDecimal inch = BigDecimal.valueOf(0.0254);
        BigDecimal mile = BigDecimal.valueOf(1609.344);
        BigDecimal nauticalMile = BigDecimal.valueOf(1852L);
        // Large exact values are built from strings so no double rounding enters. The parsec is
        // 648000/π astronomical units. The division needs CalcEngine.PRECISION_CONTEXT because
        // dividing by π never terminates, and BigDecimal.divide without a MathContext would throw
        // ArithmeticException.
        BigDecimal astronomicalUnit = new BigDecimal("149597870700");
        BigDecimal parsec = BigDecimal.valueOf(648000L).divide(CalcEngine.PI, CalcEngine.PRECISION_CONTEXT).multiply(astronomicalUnit,
                                                                                                     CalcEngine.PRECISION_CONTEXT);

    // Distance factors are in metres. For example kilometres is 1000, so 2 km is worth 2 × 1000 =
    // 2000 m. The imperial factors are exact multiples of the inch, 0.0254 m.
    ItemGroup distance = new ItemGroup("unitGroup.distance");
    distance.addItem(new ListedItem("unit.nanometres", "nm", BigDecimal.valueOf(1e-9)));
    distance.addItem(new ListedItem("unit.micrometres", "μm", BigDecimal.valueOf(1e-6)));
    distance.addItem(new ListedItem("unit.millimetres", "mm", BigDecimal.valueOf(0.001)));
    distance.addItem(new ListedItem("unit.centimetres", "cm", BigDecimal.valueOf(0.01)));
    distance.addItem(new ListedItem("unit.decimetres", "dm", BigDecimal.valueOf(0.1)));
    distance.addItem(new ListedItem("unit.metres", "m", BigDecimal.ONE));
    distance.addItem(new ListedItem("unit.kilometres", "km", BigDecimal.valueOf(1000L)));
    // A thou is a thousandth of an inch: 0.0254 / 1000 = 2.54e-5 m.
    distance.addItem(new ListedItem("unit.thous", "th", BigDecimal.valueOf(2.54e-5)));
    distance.addItem(new ListedItem("unit.inches", "in", inch));
    distance.addItem(new ListedItem("unit.feet", "ft", feet));
    distance.addItem(new ListedItem("unit.yards", "yd", BigDecimal.valueOf(0.9144)));
    distance.addItem(new ListedItem("unit.chains", "ch", BigDecimal.valueOf(20.1168)));
    distance.addItem(new ListedItem("unit.furlongs", "fur", BigDecimal.valueOf(201.168)));
    distance.addItem(new ListedItem("unit.miles", "mi", mile));
    distance.addItem(new ListedItem("unit.fathoms", "ftm", BigDecimal.valueOf(1.8288)));
    distance.addItem(new ListedItem("unit.cables", "cab", BigDecimal.valueOf(185.2)));
    distance.addItem(new ListedItem("unit.milesNautic", "nmi", nauticalMile));
    distance.addItem(new ListedItem("unit.atronomicalUnits", "au", astronomicalUnit));
    // The light-year factor is an exact integer number of metres given as a string. A long literal
    // would also fit, but the string form matches the astronomical unit above.
    distance.addItem(new ListedItem("unit.lightYears", "ly", new BigDecimal("9460730472580800")));
    distance.addItem(new ListedItem("unit.parsecs", "pc", parsec));

    unitGroups.add(distance);

    // Area factors are in square metres and are the squares of the linear factors. For example a
    // square foot is 0.3048² = 0.09290304 m², and a square mile is 1609.344² = 2589988.110336 m².
    ItemGroup area = new ItemGroup("unitGroup.area");
    area.addItem(new ListedItem("unit.squareMillimetres", "mm<sup>2</sup>", BigDecimal.valueOf(1e-6)));
    area.addItem(new ListedItem("unit.squareCentimetres", "cm<sup>2</sup>", BigDecimal.valueOf(1e-4)));
    area.addItem(new ListedItem("unit.squareMetres", "m<sup>2</sup>", BigDecimal.valueOf(1L)));
    area.addItem(new ListedItem("unit.ares", "a", BigDecimal.valueOf(100L)));
    area.addItem(new ListedItem("unit.hectares", "ha", BigDecimal.valueOf(10000L)));
    area.addItem(new ListedItem("unit.squareKilometres", "km<sup>2</sup>", BigDecimal.valueOf(1000000L)));
    area.addItem(new ListedItem("unit.squareInches", "in<sup>2</sup>", BigDecimal.valueOf(0.00064516)));
    area.addItem(new ListedItem("unit.squareFeet", "ft<sup>2</sup>", BigDecimal.valueOf(0.09290304)));
    area.addItem(new ListedItem("unit.squareYards", "yd<sup>2</sup>", BigDecimal.valueOf(0.83612736)));
    // One acre is 43560 square feet: 43560 × 0.09290304 = 4046.8564224 m².
    area.addItem(new ListedItem("unit.acres", "ac", BigDecimal.valueOf(4046.8564224)));
    area.addItem(new ListedItem("unit.squareMiles", "mi<sup>2</sup>", BigDecimal.valueOf(2589988.110336)));

    unitGroups.add(area);

    // The two gallons are kept as locals because the imperial kitchen measures and the
    // fuel-consumption units below are derived from them.
    BigDecimal gallonImp = BigDecimal.valueOf(4.54609);
    BigDecimal gallonUs = BigDecimal.valueOf(3.785411784);

    // Volume factors are in litres, so cubic units are the cubed metre factors times 1000. A cubic
    // foot is 0.3048³ m³ = 0.028316846592 m³ = 28.316846592 l. The cubic centimetre and the
    // millilitre share the factor 0.001, and the cubic decimetre and the litre share 1.
    ItemGroup volume = new ItemGroup("unitGroup.volume");
    volume.addItem(new ListedItem("unit.cubicCentimetres", "cm<sup>3</sup>", BigDecimal.valueOf(0.001)));
    volume.addItem(new ListedItem("unit.millilitres", "ml", BigDecimal.valueOf(0.001)));
    volume.addItem(new ListedItem("unit.litres", "l", BigDecimal.valueOf(1L)));
    volume.addItem(new ListedItem("unit.cubicDecimetres", "dm<sup>3</sup>", BigDecimal.valueOf(1L)));
    volume.addItem(new ListedItem("unit.hectolitres", "hl", BigDecimal.valueOf(100L)));
    volume.addItem(new ListedItem("unit.cubicMetres", "m<sup>3</sup>", BigDecimal.valueOf(1000L)));
    volume.addItem(new ListedItem("unit.cubicInches", "in<sup>3</sup>", BigDecimal.valueOf(0.016387064)));
    volume.addItem(new ListedItem("unit.cubicFeet", "ft<sup>3</sup>", BigDecimal.valueOf(28.316846592)));
    volume.addItem(new ListedItem("unit.cubicYards", "yd<sup>3</sup>", BigDecimal.valueOf(764.554857984)));
    // Each imperial measure is the imperial gallon divided by the CalcEngine constant of that
    // name. Because they are computed rather than typed in, changing gallonImp moves all of them
    // together. The division uses PRECISION_CONTEXT because some quotients do not terminate.
    volume.addItem(new ListedItem("unit.teaspoonImp", "tsp (Imp)", gallonImp.divide(CalcEngine.SEVEN_SIXTY_EIGHT,
                                                                                                 CalcEngine.PRECISION_CONTEXT)));
    volume.addItem(new ListedItem("unit.tablespoonImp", "tbsp (Imp)", gallonImp.divide(CalcEngine.TWO_FIFTY_SIX,
                                                                                                   CalcEngine.PRECISION_CONTEXT)));
    volume.addItem(new ListedItem("unit.ounceImp", "fl oz (Imp)", gallonImp.divide(CalcEngine.ONE_SIXTY,
                                                                                             CalcEngine.PRECISION_CONTEXT)));
    volume.addItem(new ListedItem("unit.cupImp", "cp (Imp)", gallonImp.divide(CalcEngine.SIXTEEN,
                                                                                        CalcEngine.PRECISION_CONTEXT)));
    volume.addItem(new ListedItem("unit.pintImp", "pt (Imp)", gallonImp.divide(CalcEngine.EIGHT,
                                                                                         CalcEngine.PRECISION_CONTEXT)));
    volume.addItem(new ListedItem("unit.quartImp", "qt (Imp)", gallonImp.divide(CalcEngine.FOUR,
                                                                                         CalcEngine.PRECISION_CONTEXT)));
    volume.addItem(new ListedItem("unit.gallonImp", "gal (Imp)", gallonImp));
    // The US measures are given as literals rather than derived from gallonUs. They are its
    // sub-multiples: 3.785411784 / 128 = 0.0295735295625 l for the fluid ounce.
    volume.addItem(new ListedItem("unit.teaspoonUS", "tsp (US)", BigDecimal.valueOf(0.00492892159375)));
    volume.addItem(new ListedItem("unit.tablespoonUS", "tbsp (US)", BigDecimal.valueOf(0.01478676478125)));
    volume.addItem(new ListedItem("unit.ounceUS", "fl oz (US)", BigDecimal.valueOf(0.0295735295625)));
    volume.addItem(new ListedItem("unit.cupUS", "cp (US)", BigDecimal.valueOf(0.2365882365)));
    volume.addItem(new ListedItem("unit.pintUS", "pt (US)", BigDecimal.valueOf(0.473176473)));
    volume.addItem(new ListedItem("unit.quartUS", "qt (US)", BigDecimal.valueOf(0.946352946)));
    volume.addItem(new ListedItem("unit.gallonUS", "gal (US)", gallonUs));
    volume.addItem(new ListedItem("unit.barrel", "bbl", BigDecimal.valueOf(158.987294928)));

    unitGroups.add(volume);

    // The pound is 453.59237 g. The imperial ton is 2240 lb = 1016046.9088 g and the US ton is
    // 2000 lb = 907184.74 g. Both tons are reused for the ton-force units below.
    BigDecimal pound = BigDecimal.valueOf(453.59237);
    BigDecimal tonImp = BigDecimal.valueOf(1.0160469088e6);
    BigDecimal tonUs = BigDecimal.valueOf(907184.74);

    // Mass factors are in grams, not kilograms, so the kilogram carries 1000.
    ItemGroup mass = new ItemGroup("unitGroup.mass");
    mass.addItem(new ListedItem("unit.micrograms", "μg", BigDecimal.valueOf(1e-6)));
    mass.addItem(new ListedItem("unit.milligrams", "mg", BigDecimal.valueOf(0.001)));
    // Assigned to the static final field before being added, so the field and the group entry are
    // one and the same object.
    grams = new ListedItem("unit.grams", "g", BigDecimal.valueOf(1L));
    mass.addItem(grams);
    kilograms = new ListedItem("unit.kilograms", "kg", BigDecimal.valueOf(1000L));
    mass.addItem(kilograms);
    mass.addItem(new ListedItem("unit.tonnes", "t", BigDecimal.valueOf(1000000L)));
    mass.addItem(new ListedItem("unit.grains", "gr", BigDecimal.valueOf(0.06479891)));
    mass.addItem(new ListedItem("unit.ounces", "oz", BigDecimal.valueOf(28.349523125)));
    mass.addItem(new ListedItem("unit.pounds", "lb", pound));
    // These are whole multiples of the pound. The stone is 14 lb = 6350.29318 g, the quarter is 28
    // lb, the imperial hundredweight is 112 lb = 50802.34544 g and the US hundredweight is 100 lb.
    mass.addItem(new ListedItem("unit.stones", "st", BigDecimal.valueOf(6350.29318)));
    mass.addItem(new ListedItem("unit.quarters", "qr", BigDecimal.valueOf(12700.58636)));
    mass.addItem(new ListedItem("unit.hundredweightImp", "cwt (Imp)", BigDecimal.valueOf(50802.34544)));
    mass.addItem(new ListedItem("unit.hundredweightUS", "cwt (US)", BigDecimal.valueOf(45359.237)));
    mass.addItem(new ListedItem("unit.TonsImp", "t (Imp)", tonImp));
    mass.addItem(new ListedItem("unit.TonsUS", "t (US)", tonUs));
    mass.addItem(new ListedItem("unit.carats", "ct", BigDecimal.valueOf(0.2)));
    mass.addItem(new ListedItem("unit.troyOunces", "oz t", BigDecimal.valueOf(31.1034768)));

    unitGroups.add(mass);

    // Time factors are in seconds.
    ItemGroup time = new ItemGroup("unitGroup.time");

    time.addItem(new ListedItem("unit.microseconds", "μs", BigDecimal.valueOf(1e-6)));
    time.addItem(new ListedItem("unit.milliseconds", "ms", BigDecimal.valueOf(0.001)));
    time.addItem(new ListedItem("unit.seconds", "s", BigDecimal.valueOf(1L)));
    time.addItem(new ListedItem("unit.minutes", "min", BigDecimal.valueOf(60L)));
    time.addItem(new ListedItem("unit.hours", "h", BigDecimal.valueOf(3600L)));
    // This item has the same factor and symbol as hours, but it uses the seven-argument
    // constructor with a zero offset, both flags false and InputMode2.DMS.
    hoursMinutesSeconds = new ListedItem("unit.hoursMinutesSeconds", "h", BigDecimal.valueOf(3600L), BigDecimal.ZERO, false, false, InputMode2.DMS);
    // Marked hidden before it is added to the group, so it sits next to hours as a second entry
    // whose only differences are the flag and the input mode.
    hoursMinutesSeconds.setHidden(true);
    time.addItem(hoursMinutesSeconds);
    time.addItem(new ListedItem("unit.days", "d", BigDecimal.valueOf(86400L)));
    time.addItem(new ListedItem("unit.weeks", "wk", BigDecimal.valueOf(604800L)));
    // A year here is a fixed 365 days: 365 × 86400 = 31536000 s.
    time.addItem(new ListedItem("unit.years", "yr", BigDecimal.valueOf(31536000L)));

    unitGroups.add(time);

    // Speed factors are in km/h. One m/s is 3.6 km/h, one mi/h is 1609.344 / 1000 = 1.609344 km/h,
    // one ft/s is 0.3048 × 3.6 = 1.09728 km/h, and one knot is 1852 / 1000 = 1.852 km/h.
    BigDecimal kmhFactor = BigDecimal.valueOf(3.6);
    BigDecimal mphFactor = mile.divide(CalcEngine.THOUSAND, CalcEngine.PRECISION_CONTEXT);
    BigDecimal fpsFactor = feet.multiply(kmhFactor, CalcEngine.PRECISION_CONTEXT);
    BigDecimal knotFactor = nauticalMile.divide(CalcEngine.THOUSAND, CalcEngine.PRECISION_CONTEXT);

    ItemGroup speed = new ItemGroup("unitGroup.speed");

    // The m/s item reuses the kmhFactor local directly as its factor.
    metresPerSecond = new ListedItem("unit.metresPerSecond", "m/s", kmhFactor);
    speed.addItem(metresPerSecond);
    kilometresPerHour = new ListedItem("unit.kilometresPerHour", "km/h", BigDecimal.ONE);
    speed.addItem(kilometresPerHour);
    speed.addItem(new ListedItem("unit.feetPerSecond", "ft/s", fpsFactor));
    speed.addItem(new ListedItem("unit.milesPerHour", "mi/h", mphFactor));
    // Factor 1 with the first flag set, the same pattern the fuel-consumption units use. The
    // numbers fit a reciprocal of km/h: 0.1 h/km corresponds to 10 km/h. It takes the DMS input
    // mode like hoursMinutesSeconds.
    hoursPerKilometre = new ListedItem("unit.hoursPerKilometre", "h/km", BigDecimal.ONE, BigDecimal.ZERO, true, false, InputMode2.DMS);
    speed.addItem(hoursPerKilometre);
    speed.addItem(new ListedItem("unit.knots", "kn", knotFactor));

    unitGroups.add(speed);

    // Frequency factors are in hertz. Cycles per second share the factor 1 with Hz.
    ItemGroup frequency = new ItemGroup("unitGroup.frequency");
    frequency.addItem(new ListedItem("unit.nanoherzes", "nHz", BigDecimal.valueOf(1e-9)));
    frequency.addItem(new ListedItem("unit.microherzes", "μHz", BigDecimal.valueOf(1e-6)));
    frequency.addItem(new ListedItem("unit.milliherzes", "mHz", BigDecimal.valueOf(0.001)));
    frequency.addItem(new ListedItem("unit.herzes", "Hz", BigDecimal.valueOf(1L)));
    frequency.addItem(new ListedItem("unit.kiloherzes", "kHz", BigDecimal.valueOf(1000L)));
    frequency.addItem(new ListedItem("unit.megaherzes", "MHz", BigDecimal.valueOf(1000000L)));
    frequency.addItem(new ListedItem("unit.gigaherzes", "GHz", BigDecimal.valueOf(1000000000L)));
    frequency.addItem(new ListedItem("unit.cyclesPerSecond", "cps", BigDecimal.ONE));
    // One revolution per minute is 1/60 of a cycle per second. The quotient does not terminate, so
    // it is rounded to PRECISION_CONTEXT.
    frequency.addItem(new ListedItem("unit.revolutionsPerMinute", "rpm", BigDecimal.ONE.divide(CalcEngine.SIXTY,
                                                                                                           CalcEngine.PRECISION_CONTEXT)));
    // One radian per second is 1/(2π) of a cycle per second, which is the quotient of
    // CalcEngine.HALF by CalcEngine.PI. Degrees per second below are likewise 1/360 Hz.
    frequency.addItem(new ListedItem("unit.radiansPerSecond", "rad/s", CalcEngine.HALF.divide(CalcEngine.PI,
                                                                                                          CalcEngine.PRECISION_CONTEXT)));
    frequency.addItem(new ListedItem("unit.degreesPerSecond", "deg/s", BigDecimal.ONE.divide(CalcEngine.THREE_SIXTY,
                                                                                                         CalcEngine.PRECISION_CONTEXT)));

    unitGroups.add(frequency);

    // Pound-force in newtons is standard gravity times the mass of a pound. The pound is in grams,
    // so the product is divided by 1000 to get kilograms. The result also feeds the pressure units
    // below.
    BigDecimal poundForce = PhysicalConstants.standardGravity.multiply(pound).divide(CalcEngine.THOUSAND,
                                                                                     CalcEngine.PRECISION_CONTEXT);

    // Force factors are in newtons. The pond family and the gram-force family get identical
    // factors from the same standardGravity expressions, in grams, kilograms and tonnes.
    ItemGroup force = new ItemGroup("unitGroup.force");

    force.addItem(new ListedItem("unit.micronewton", "μN", BigDecimal.valueOf(1e-6)));
    force.addItem(new ListedItem("unit.millinewton", "mN", BigDecimal.valueOf(0.001)));
    force.addItem(new ListedItem("unit.newton", "N", BigDecimal.valueOf(1L)));
    force.addItem(new ListedItem("unit.kilonewton", "kN", BigDecimal.valueOf(1000L)));
    force.addItem(new ListedItem("unit.meganewton", "MN", BigDecimal.valueOf(1000000L)));
    // A pond is the weight of one gram, so it is standard gravity divided by 1000.
    force.addItem(new ListedItem("unit.ponds", "p", PhysicalConstants.standardGravity.divide(CalcEngine.THOUSAND,
                                                                                                          CalcEngine.PRECISION_CONTEXT)));
    force.addItem(new ListedItem("unit.kiloponds", "kp", PhysicalConstants.standardGravity));
    force.addItem(new ListedItem("unit.megaponds", "Mp", PhysicalConstants.standardGravity.multiply(CalcEngine.THOUSAND,
                                                                                                      CalcEngine.PRECISION_CONTEXT)));
    force.addItem(new ListedItem("unit.gramForce", "g<sub>f</sub>", PhysicalConstants.standardGravity.divide(CalcEngine.THOUSAND,
                                                                                                                         CalcEngine.PRECISION_CONTEXT)));
    force.addItem(new ListedItem("unit.kilogramForce", "kg<sub>f</sub>", PhysicalConstants.standardGravity));
    force.addItem(new ListedItem("unit.tonneForce", "t<sub>f</sub>", PhysicalConstants.standardGravity.multiply(CalcEngine.THOUSAND,
                                                                                                       CalcEngine.PRECISION_CONTEXT)));
    force.addItem(new ListedItem("unit.poundForce", "lb<sub>f</sub>", poundForce));
    // Ton-force units reuse the ton masses in grams from the mass section, with the same
    // divide-by-1000 step as poundForce.
    force.addItem(new ListedItem("unit.tonForceImp", "t<sub>f</sub> (Imp)", PhysicalConstants.standardGravity.multiply(tonImp)
                                                                                                      .divide(CalcEngine.THOUSAND,
                                                                                                              CalcEngine.PRECISION_CONTEXT)));
    force.addItem(new ListedItem("unit.tonForceUS", "t<sub>f</sub> (US)", PhysicalConstants.standardGravity.multiply(tonUs)
                                                                                                       .divide(CalcEngine.THOUSAND,
                                                                                                               CalcEngine.PRECISION_CONTEXT)));
    // One dyne is 1e-5 N, that is 1 g·cm/s².
    force.addItem(new ListedItem("unit.dyne", "dyn", BigDecimal.valueOf(1e-5)));

    unitGroups.add(force);

    // mmHg is kept as an exact string. The atmosphere is also the base of the torr below.
    BigDecimal atmosphere = BigDecimal.valueOf(101325L);
    BigDecimal mmHg = new BigDecimal("133.322387415");
    BigDecimal mmH2O = new BigDecimal("9.80665"); // one millimetre of water in pascals

    // Pressure factors are in pascals.
    ItemGroup pressure = new ItemGroup("unitGroup.pressure");

    pressure.addItem(new ListedItem("unit.micropascals", "μPa", BigDecimal.valueOf(1e-6)));
    pressure.addItem(new ListedItem("unit.millipascals", "mPa", BigDecimal.valueOf(0.001)));
    pressure.addItem(new ListedItem("unit.pascals", "Pa", BigDecimal.valueOf(1L)));
    pressure.addItem(new ListedItem("unit.hectopascals", "hPa", BigDecimal.valueOf(100L)));
    pressure.addItem(new ListedItem("unit.kilopascals", "kPa", BigDecimal.valueOf(1000L)));
    pressure.addItem(new ListedItem("unit.megapascals", "MPa", BigDecimal.valueOf(1000000L)));
    pressure.addItem(new ListedItem("unit.atmospheres", "atm", atmosphere));
    // One microbar is 0.1 Pa. The millibar is 100 Pa and the bar is 100000 Pa.
    pressure.addItem(new ListedItem("unit.microbars", "μBar", BigDecimal.valueOf(1e-1)));
    pressure.addItem(new ListedItem("unit.millibars", "mBar", BigDecimal.valueOf(100L)));
    pressure.addItem(new ListedItem("unit.bars", "Bar", BigDecimal.valueOf(100000L)));
    // A torr is defined as 1/760 atmosphere, so it is derived from the atmosphere above and not
    // taken from the mmHg literal.
    pressure.addItem(new ListedItem("unit.torrs", "Torr", atmosphere.divide(BigDecimal.valueOf(760L), CalcEngine.PRECISION_CONTEXT)));
    // A technical atmosphere is one kilogram-force per square centimetre. The area is 1e-4 m²,
    // hence standard gravity times CalcEngine.TEN_THOUSAND.
    pressure.addItem(new ListedItem("unit.technicalAtmospheres", "at", PhysicalConstants.standardGravity.multiply(CalcEngine.TEN_THOUSAND,
                                                                                                         CalcEngine.PRECISION_CONTEXT)));
    // Pound-force per square inch is poundForce in newtons divided by the square inch in square
    // metres: 0.0254² = 0.00064516 m². The kilo and mega variants multiply this quotient by
    // THOUSAND and MILLION.
    pressure.addItem(new ListedItem("unit.poundsPerSquareInch", "lb<sub>f</sub>/in<sup>2</sup>", poundForce
        .divide(inch.pow(2, CalcEngine.PRECISION_CONTEXT),
                CalcEngine.PRECISION_CONTEXT)));
    pressure.addItem(new ListedItem("unit.kilopoundsPerSquareInch", "klb<sub>f</sub>/in<sup>2</sup>", poundForce
        .divide(inch.pow(2, CalcEngine.PRECISION_CONTEXT),
                CalcEngine.PRECISION_CONTEXT).multiply(CalcEngine.THOUSAND)));
    pressure.addItem(new ListedItem("unit.megapoundsPerSquareInch", "Mlb<sub>f</sub>/in<sup>2</sup>", poundForce
        .divide(inch.pow(2, CalcEngine.PRECISION_CONTEXT),
                CalcEngine.PRECISION_CONTEXT).multiply(CalcEngine.MILLION)));
    // Same as psi with the square foot, 0.3048² = 0.09290304 m², as the divisor.
    pressure.addItem(new ListedItem("unit.poundsPerSquareFoot", "lb<sub>f</sub>/ft<sup>2</sup>", poundForce
        .divide(feet.pow(2, CalcEngine.PRECISION_CONTEXT),
                CalcEngine.PRECISION_CONTEXT)));
    pressure.addItem(new ListedItem("unit.kilopoundsPerSquareFoot", "klb<sub>f</sub>/ft<sup>2</sup>", poundForce
        .divide(feet.pow(2, CalcEngine.PRECISION_CONTEXT),
                CalcEngine.PRECISION_CONTEXT)
                                                                                                 .multiply(CalcEngine.THOUSAND)));
    pressure.addItem(new ListedItem("unit.megapoundsPerSquareFoot", "Mlb<sub>f</sub>/ft<sup>2</sup>", poundForce
        .divide(feet.pow(2, CalcEngine.PRECISION_CONTEXT),
                CalcEngine.PRECISION_CONTEXT)
                                                                                                .multiply(CalcEngine.MILLION)));
    pressure.addItem(new ListedItem("unit.millimetresMercury", "mm Hg", mmHg));
    // An inch of mercury is 25.4 mm of mercury: 133.322387415 × 0.0254 × 1000 ≈ 3386.389 Pa.
    pressure.addItem(new ListedItem("unit.inchesMercury", "in Hg", mmHg.multiply(inch, CalcEngine.PRECISION_CONTEXT)
                                                                                     .multiply(CalcEngine.THOUSAND,
                                                                                               CalcEngine.PRECISION_CONTEXT)));
    pressure.addItem(new ListedItem("unit.millimetresWater", "mm H<sub>2</sub>O", mmH2O));
    // This uses the same inch-over-millimetre step as inches of mercury: 9.80665 × 25.4 =
    // 249.08891 Pa.
    pressure.addItem(new ListedItem("unit.inchesWater", "in H<sub>2</sub>O", mmH2O.multiply(inch, CalcEngine.PRECISION_CONTEXT)
                                                                                    .multiply(CalcEngine.THOUSAND,
                                                                                              CalcEngine.PRECISION_CONTEXT)));

    unitGroups.add(pressure);

    // The calorie, foot-pound-force and BTU are locals because the power group reuses all three.
    BigDecimal calorieUID = BigDecimal.valueOf(4.1868);
    BigDecimal footPoundForce = new BigDecimal("1.3558179483314004");
    BigDecimal btu = BigDecimal.valueOf(1055.05585262);

    // Energy factors are in joules. The newton-metre shares 1 with the joule, and the watt-hour is
    // 3600 J because one hour is 3600 s.
    ItemGroup energy = new ItemGroup("unitGroup.energy");

    energy.addItem(new ListedItem("unit.microjoules", "μJ", BigDecimal.valueOf(1e-6)));
    energy.addItem(new ListedItem("unit.millijoules", "mJ", BigDecimal.valueOf(0.001)));
    energy.addItem(new ListedItem("unit.joules", "J", BigDecimal.valueOf(1L)));
    energy.addItem(new ListedItem("unit.kilojoules", "kJ", BigDecimal.valueOf(1000L)));
    energy.addItem(new ListedItem("unit.megajoules", "MJ", BigDecimal.valueOf(1000000L)));
    energy.addItem(new ListedItem("unit.newtonMetres", "Nm", BigDecimal.valueOf(1L)));
    energy.addItem(new ListedItem("unit.wattHours", "Wh", BigDecimal.valueOf(3600L)));
    energy.addItem(new ListedItem("unit.kilowattHours", "kWh", BigDecimal.valueOf(3600000L)));
    energy.addItem(new ListedItem("unit.megawattHours", "MWh", new BigDecimal("3600000000")));
    energy.addItem(new ListedItem("unit.calories", "cal", calorieUID));
    // The kilocalorie is 1000 × 4.1868 = 4186.8 J.
    energy.addItem(new ListedItem("unit.kilocalories", "kcal", calorieUID.multiply(CalcEngine.THOUSAND,
                                                                                           CalcEngine.PRECISION_CONTEXT)));
    energy.addItem(new ListedItem("unit.footPoundsForce", "ft·lb<sub>f</sub>", footPoundForce));
    energy.addItem(new ListedItem("unit.britishThermalUnits", "BTU", btu));
    // A therm is 100000 BTU: 1055.05585262 × 100000 = 105505585.262 J.
    energy.addItem(new ListedItem("unit.therms", "thm", btu.multiply(CalcEngine.HUNDRED_THOUSAND, CalcEngine.PRECISION_CONTEXT)));
    // The literal equals 735.49875 × 3600, that is the hp(M) factor of the power group times one
    // hour.
    energy.addItem(new ListedItem("unit.horsepowerHours", "hph", BigDecimal.valueOf(2647795.5)));
    energy.addItem(new ListedItem("unit.barrelsOfOilEquivalent", "BOE", new BigDecimal("6119324800")));
    energy.addItem(new ListedItem("unit.tonnesOfOilEquivalent", "toe", new BigDecimal("41868000000")));
    energy.addItem(new ListedItem("unit.tonnesOfTNT", "ton", new BigDecimal("4184000000")));
    energy.addItem(new ListedItem("unit.kilotonnesOfTNT", "kton", new BigDecimal("4184000000000")));
    energy.addItem(new ListedItem("unit.megatonnesOfTNT", "Mton", new BigDecimal("4184000000000000")));
    energy.addItem(new ListedItem("unit.ergs", "erg", BigDecimal.valueOf(1e-7)));
    // Each electronvolt step up multiplies by 1000 through the exponent of the string literal, not
    // through arithmetic.
    energy.addItem(new ListedItem("unit.electronVolt", "eV", new BigDecimal("1.602176565e-19")));
    energy.addItem(new ListedItem("unit.kiloelectronVolt", "keV", new BigDecimal("1.602176565e-16")));
    energy.addItem(new ListedItem("unit.megaelectronVolt", "MeV", new BigDecimal("1.602176565e-13")));
    energy.addItem(new ListedItem("unit.gigaelectronVolt", "GeV", new BigDecimal("1.602176565e-10")));

    unitGroups.add(energy);

    // A calorie per hour in watts is 4.1868 / 3600. The quotient does not terminate, so it is
    // rounded to PRECISION_CONTEXT. The kilocalorie-per-hour item multiplies this rounded value by
    // 1000.
    BigDecimal caloriePerHour = calorieUID.divide(CalcEngine.THREE_THOUSAND_SIX_HUNDRED, CalcEngine.PRECISION_CONTEXT);

    // Power factors are in watts, that is joules per second.
    ItemGroup power = new ItemGroup("unitGroup.power");
    watts = new ListedItem("unit.watts", "W", BigDecimal.valueOf(1L));
    power.addItem(watts);
    power.addItem(new ListedItem("unit.kilowatts", "kW", BigDecimal.valueOf(1000L)));
    power.addItem(new ListedItem("unit.megawatts", "MW", BigDecimal.valueOf(1000000L)));
    power.addItem(new ListedItem("unit.gigawatts", "GW", BigDecimal.valueOf(1000000000L)));
    // One joule per hour is 1/3600 W. kJ/h multiplies that rounded quotient by 1000, so it is not
    // 1000/3600 computed in one step.
    power.addItem(new ListedItem("unit.joulesPerHour", "J/h", BigDecimal.ONE
        .divide(CalcEngine.THREE_THOUSAND_SIX_HUNDRED,
                CalcEngine.PRECISION_CONTEXT)));
    power.addItem(new ListedItem("unit.kilojoulesPerHour", "kJ/h", BigDecimal.ONE
        .divide(CalcEngine.THREE_THOUSAND_SIX_HUNDRED,
                CalcEngine.PRECISION_CONTEXT)
                                                                                                     .multiply(CalcEngine.THOUSAND,
                                                                                                         CalcEngine.PRECISION_CONTEXT)));
    // Per-second power units reuse the energy factor unchanged, because one unit of energy per
    // second equals that many watts. The same holds for kcal/s and ft·lbf/s.
    power.addItem(new ListedItem("unit.caloriesPerSecond", "cal/s", calorieUID));
    caloriesPerHour = new ListedItem("unit.caloriesPerHour", "cal/h", caloriePerHour);
    power.addItem(caloriesPerHour);
    power.addItem(new ListedItem("unit.kilocaloriesPerSecond", "kcal/s", calorieUID.multiply(CalcEngine.THOUSAND,
                                                                                                      CalcEngine.PRECISION_CONTEXT)));
    power.addItem(new ListedItem("unit.kilocaloriesPerHour", "kcal/h", caloriePerHour.multiply(CalcEngine.THOUSAND,
                                                                                                       CalcEngine.PRECISION_CONTEXT)));
    power.addItem(new ListedItem("unit.horsePowersMech", "hp(l)", BigDecimal.valueOf(745.699872)));
    power.addItem(new ListedItem("unit.horsePowersMet", "hp(M)", BigDecimal.valueOf(735.49875)));
    // BTU per hour divides the BTU in joules by 3600 s.
    power.addItem(new ListedItem("unit.britishThermalUnitsPerHour", "BTU/h", btu.divide(CalcEngine.THREE_THOUSAND_SIX_HUNDRED,
                                                                                                        CalcEngine.PRECISION_CONTEXT)));
    power.addItem(new ListedItem("unit.footPoundsForcePerSecond", "ft·lb<sub>f</sub>/s", footPoundForce));

    unitGroups.add(power);

    // This local holds 273.15, the Celsius-to-kelvin shift. It is the offset for °C and a building
    // block of the other offsets.
    BigDecimal Kelvin = BigDecimal.valueOf(273.15);

    // The kelvin has factor 1 and no offset. The offsets and factors below fit K = (value +
    // offset) × factor. For example 32 °F gives (32 + 459.67) × 5/9 = 273.15 K, and 0 °C gives (0
    // + 273.15) × 1 = 273.15 K.
    ItemGroup temperature = new ItemGroup("unitGroup.temperature");
    // These temperature items use the seven-argument constructor to supply an offset, with
    // InputMode2.EXPRESSION.
    degreesCentigrade = new ListedItem("unit.degreesCentigrade", "°C", BigDecimal.ONE, Kelvin, false, false,
                                       InputMode2.EXPRESSION);
    temperature.addItem(degreesCentigrade);
    temperature.addItem(new ListedItem("unit.kelvin", "K", BigDecimal.valueOf(1L)));
    degreesFahrenheit = new ListedItem("unit.degreesFarnheit", "°F", CalcEngine.FIVE.divide(CalcEngine.NINE,
                                                                                                       CalcEngine.PRECISION_CONTEXT),
                                       BigDecimal.valueOf(459.67), false, false, InputMode2.EXPRESSION);
    temperature.addItem(degreesFahrenheit);
    // Rankine shares the 5/9 factor with Fahrenheit but has no offset, because its zero is
    // absolute zero.
    temperature.addItem(new ListedItem("unit.degreesRankine", "°R", CalcEngine.FIVE.divide(CalcEngine.NINE,
                                                                                                       CalcEngine.PRECISION_CONTEXT)));
    // The Newton scale has 33 degrees per 100 kelvin. Its offset is 273.15 × 33 / 100 = 90.1395,
    // so (0 + 90.1395) × 100/33 = 273.15 K.
    temperature.addItem(new ListedItem("unit.degreesNewton", "°N",
                                       CalcEngine.HUNDRED.divide(CalcEngine.THIRTY_THREE,
                                                                 CalcEngine.PRECISION_CONTEXT),
                                       Kelvin.multiply(CalcEngine.THIRTY_THREE,
                                                       CalcEngine.PRECISION_CONTEXT).divide(CalcEngine.HUNDRED,
                                                                                            CalcEngine.PRECISION_CONTEXT), false, false, InputMode2.EXPRESSION));

    // Réaumur has 80 degrees per 100 kelvin, so the factor is 5/4 and the offset is 273.15 × 4/5 =
    // 218.52. Then (0 + 218.52) × 5/4 = 273.15 K.
    degreesReaumur = new ListedItem("unit.degreesReaumur", "°Ré", CalcEngine.FIVE.divide(CalcEngine.FOUR,
                                                                                                     CalcEngine.PRECISION_CONTEXT),
                                    Kelvin.multiply(CalcEngine.FOUR,
                                                    CalcEngine.PRECISION_CONTEXT).divide(CalcEngine.FIVE,
                                                                                         CalcEngine.PRECISION_CONTEXT), false, false, InputMode2.EXPRESSION);
    temperature.addItem(degreesReaumur);
    // Rømer sets 7.5 °Rø at 0 °C with 21 degrees per 40 kelvin. The offset is 273.15 × 21/40 − 7.5
    // = 135.90375, so (7.5 + 135.90375) × 40/21 = 273.15 K.
    temperature.addItem(new ListedItem("unit.degreesRomer", "°Rø", CalcEngine.FORTY
        .divide(CalcEngine.TWENTY_ONE,
                CalcEngine.PRECISION_CONTEXT),
                                       Kelvin.multiply(CalcEngine.TWENTY_ONE,
                                                       CalcEngine.PRECISION_CONTEXT)
                                             .divide(CalcEngine.FORTY,
                                                     CalcEngine.PRECISION_CONTEXT)
                                             .subtract(BigDecimal.valueOf(7.5),
                                                       CalcEngine.PRECISION_CONTEXT), false, false, InputMode2.EXPRESSION));
    // Delisle is the only item in this file whose second flag is true. Its offset is 373.15 × 3/2
    // = 559.725 and its factor is 2/3, so 0 °De maps to 559.725 × 2/3 = 373.15 K. Each further
    // degree lowers that value by 2/3 K.
    degreesDelisle = new ListedItem("unit.degreesDelisle", "°De", CalcEngine.TWO
        .divide(CalcEngine.THREE,
                CalcEngine.PRECISION_CONTEXT),
                                    BigDecimal.valueOf(373.15).multiply(CalcEngine.THREE,
                                                                                CalcEngine.PRECISION_CONTEXT)
                                              .divide(CalcEngine.TWO,
                                                      CalcEngine.PRECISION_CONTEXT), false, true, InputMode2.EXPRESSION);
    temperature.addItem(degreesDelisle);

    unitGroups.add(temperature);

    // Fuel-consumption factors are in litres per 100 km. The distance-per-volume units set the
    // first flag, and their factors fit a reciprocal relation instead of a plain product.
    ItemGroup fuelConsumption = new ItemGroup("unitGroup.fuelConsumption");

    fuelConsumption.addItem(new ListedItem("unit.litresPer100km", "l/100 km", BigDecimal.valueOf(1L)));
    // l/100 mi times 1000 / 1609.344 ≈ 0.621371 gives l/100 km. For example 10 l/100 mi ≈ 6.214
    // l/100 km.
    fuelConsumption.addItem(new ListedItem("unit.litresPer100mi", "l/100 mi", BigDecimal.ONE
        .divide(mile,
                CalcEngine.PRECISION_CONTEXT).multiply(CalcEngine.THOUSAND,
                                                                                                     CalcEngine.PRECISION_CONTEXT)));
    // Factor 100 with the first flag fits 100 / value, so 20 km/l corresponds to 5 l/100 km.
    fuelConsumption.addItem(new ListedItem("unit.kilometresPerLitre", "km/l", CalcEngine.HUNDRED, BigDecimal.ZERO, true, false,
                                           InputMode2.EXPRESSION));
    // 100000 / 1609.344 ≈ 62.137. Then 10 mi/l, which is 16.09 km/l, corresponds to 62.137 / 10 ≈
    // 6.214 l/100 km.
    fuelConsumption.addItem(new ListedItem("unit.milesPerLitre", "mi/l", CalcEngine.HUNDRED_THOUSAND.divide(mile,
                                                                                                          CalcEngine.PRECISION_CONTEXT), BigDecimal.ZERO,
                                           true,
                                           false,
                                           InputMode2.EXPRESSION));
    // The miles-per-litre constant is scaled by litres per gallon: 62.137 × 4.54609 ≈ 282.48. So
    // 30 mpg (Imp) corresponds to about 9.42 l/100 km. The US variant below uses gallonUs the same
    // way.
    fuelConsumption.addItem(new ListedItem("unit.milesPerGallonImp", "mi/gal (Imp)", CalcEngine.HUNDRED_THOUSAND
        .divide(mile,
                CalcEngine.PRECISION_CONTEXT)
                                                                                                           .multiply(gallonImp,
                                                                                                               CalcEngine.PRECISION_CONTEXT),
                                           BigDecimal.ZERO, true,
                                           false,
                                           InputMode2.EXPRESSION));
    fuelConsumption.addItem(new ListedItem("unit.milesPerGallonUS", "mi/gal (US)", CalcEngine.HUNDRED_THOUSAND
        .divide(mile,
                CalcEngine.PRECISION_CONTEXT)
                                                                                                          .multiply(gallonUs,
                                                                                                              CalcEngine.PRECISION_CONTEXT),
                                           BigDecimal.ZERO, true,
                                           false,
                                           InputMode2.EXPRESSION));

    unitGroups.add(fuelConsumption);

    // Data-size factors are in bytes. The binary prefixes are powers of 1024 and the decimal ones
    // are powers of 1000.
    ItemGroup dataSizes = new ItemGroup("unitGroup.dataSizes");

    dataSizes.addItem(new ListedItem("unit.bytes", "B", BigDecimal.ONE));
    dataSizes.addItem(new ListedItem("unit.kibibytes", "KiB", CalcEngine.THOUSAND_TWENTY_FOUR));
    // BigDecimal.pow(int) without a MathContext is exact, so these byte counts are whole numbers
    // with no rounding.
    dataSizes.addItem(new ListedItem("unit.mebibytes", "MiB", CalcEngine.THOUSAND_TWENTY_FOUR.pow(2)));
    dataSizes.addItem(new ListedItem("unit.gibibytes", "GiB", CalcEngine.THOUSAND_TWENTY_FOUR.pow(3)));
    dataSizes.addItem(new ListedItem("unit.tebibytes", "TiB", CalcEngine.THOUSAND_TWENTY_FOUR.pow(4)));
    dataSizes.addItem(new ListedItem("unit.pebibytes", "PiB", CalcEngine.THOUSAND_TWENTY_FOUR.pow(5)));
    dataSizes.addItem(new ListedItem("unit.kilobytes", "kB", BigDecimal.valueOf(1000L)));
    dataSizes.addItem(new ListedItem("unit.megabytes", "MB", BigDecimal.valueOf(1000000L)));
    dataSizes.addItem(new ListedItem("unit.gigabytes", "GB", BigDecimal.valueOf(1000000000L)));
    dataSizes.addItem(new ListedItem("unit.terabytes", "TB", new BigDecimal("1000000000000")));
    dataSizes.addItem(new ListedItem("unit.petabytes", "PB", new BigDecimal("1000000000000000")));
    // A bit is an eighth of a byte. The binary bit units divide the matching byte factor by 8.
    dataSizes.addItem(new ListedItem("unit.bits", "b", BigDecimal.ONE.divide(CalcEngine.EIGHT, CalcEngine.PRECISION_CONTEXT)));
    dataSizes.addItem(new ListedItem("unit.kibibits", "Kib", CalcEngine.THOUSAND_TWENTY_FOUR
        .divide(CalcEngine.EIGHT,
                CalcEngine.PRECISION_CONTEXT)));
    dataSizes.addItem(new ListedItem("unit.mebibits", "Mib", CalcEngine.THOUSAND_TWENTY_FOUR.pow(2)
                                                                    .divide(CalcEngine.EIGHT,
                                                                            CalcEngine.PRECISION_CONTEXT)));
    dataSizes.addItem(new ListedItem("unit.gibibits", "Gib", CalcEngine.THOUSAND_TWENTY_FOUR.pow(3)
                                                                    .divide(CalcEngine.EIGHT,
                                                                            CalcEngine.PRECISION_CONTEXT)));

    // This is the last group added, so it ends unitGroups.
    unitGroups.add(dataSizes);

    } // end of static block

}
