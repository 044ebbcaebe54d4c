/*
 * Builds a fixed catalogue of physical constants once, at class initialization, as BigDecimal
 * values sorted into named groups. The static block first derives the magnetic constant, electric
 * constant and vacuum impedance from the speed of light and CalcEngine's PI, rounding with
 * CalcEngine.PRECISION_CONTEXT. It then creates each ConstantGroup and fills it with ConstantItem
 * entries, each made of a dotted name, an HTML-tagged label, the value and a unit string. Each
 * finished group is appended to constantGroups, which therefore lists the groups in the order the
 * block builds them.
 */
package android_os;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * All content is static; the class keeps no instance state.
 */
public class PhysicalConstants {
    /**
     * Built from a string, so the value is exactly 9.80665 with scale 5, free of the binary
     * rounding a double literal would bring. The adopted group below reuses this same object.
     */
    public final static BigDecimal standardGravity = new BigDecimal("9.80665");
    /**
     * The static block appends six groups, so after initialization index 0 is the universal group
     * and index 5 the X-ray group.
     */
    public static List<ConstantGroup> constantGroups = new ArrayList<>();
    static {
        // Exact speed of light as an integer-valued BigDecimal; it feeds the three derived values
        // below and the speedOfLightVac item.
        BigDecimal c = new BigDecimal( "299792458" );
        // μ0 = 4π × 10^-7, rounded to the context after each multiplication, which comes to about
        // 1.2566370614e-6.
        BigDecimal μ0 = CalcEngine.FOUR.multiply( CalcEngine.PI, CalcEngine.PRECISION_CONTEXT ).multiply( new BigDecimal( "1e-7" ), CalcEngine.PRECISION_CONTEXT );
        // ε0 = 1 / (μ0 c²), computed as two divisions. c² is exactly 89875517873681764, so ε0
        // comes to about 1 / 1.1294091e11 ≈ 8.8541878e-12. Each division rounds to the context, so
        // the trailing digits depend on its precision.
        BigDecimal ε0 = BigDecimal.ONE.divide( μ0, CalcEngine.PRECISION_CONTEXT ).divide( c.multiply( c, CalcEngine.PRECISION_CONTEXT ), CalcEngine.PRECISION_CONTEXT );
        // Z0 = μ0 c ≈ 1.25663706e-6 × 299792458 ≈ 376.730313.
        BigDecimal z0 = μ0.multiply( c, CalcEngine.PRECISION_CONTEXT );

        // The three derived values go into this group. All other values in the block come from
        // decimal strings, so they keep exactly the digits written.
        ConstantGroup universal = new ConstantGroup( "constantGroup.universal" );
        universal.addItem( new ConstantItem( "constant.charImpedVac", "<i>Z</i><sub>0</sub>", z0, "Ω" ) );
        universal.addItem( new ConstantItem( "constant.electricConst", "<i>ε</i><sub>0</sub>", ε0, "F m<sup>-1</sup>" ) );
        universal.addItem( new ConstantItem( "constant.magneticConst", "<i>μ</i><sub>0</sub>", μ0, "N A<sup>-2</sup>" ) );
        // A string such as "6.67408e-11" parses to unscaled value 667408 with scale 16, with no
        // rounding.
        universal.addItem( new ConstantItem( "constant.newtonianGravitation", "<i>G</i>", new BigDecimal( "6.67408e-11" ), "m<sup>3</sup> kg<sup>-1</sup> s<sup>-2</sup>" ) );
        universal.addItem( new ConstantItem( "constant.planckConst", "<i>h</i>", new BigDecimal( "6.626070040e-34" ), "J s" ) );
        universal.addItem( new ConstantItem( "constant.planckLength", "<i>l</i><sub>p</sub>", new BigDecimal( "1.616229e-35" ), "m" ) );
        universal.addItem( new ConstantItem( "constant.planckMass", "<i>m</i><sub>p</sub>", new BigDecimal( "2.176470e-8" ), "kg" ) );
        universal.addItem( new ConstantItem( "constant.planckTemp", "<i>T</i><sub>p</sub>", new BigDecimal( "1.416808e32" ), "K" ) );
        universal.addItem( new ConstantItem( "constant.planckTime", "<i>t</i><sub>p</sub>", new BigDecimal( "5.39116e-44" ), "s" ) );
        universal.addItem( new ConstantItem( "constant.speedOfLightVac", "<i>c</i>", c, "m s<sup>-1</sup>" ) );
        // This item passes an int rather than a string, giving 42 with scale 0, and leaves both
        // the label and unit strings empty.
        universal.addItem( new ConstantItem( "constant.answer", "", new BigDecimal( 42 ), "" ));
        constantGroups.add( universal );

        // Items in this group are added in alphabetical order of their names.
        ConstantGroup electromagnetic = new ConstantGroup( "constantGroup.electromagnetic" );
        // Mantissas need not be normalized: "927.4009994e-26" parses to unscaled 9274009994 with
        // scale 33, equal in both value and scale to 9.274009994e-24.
        electromagnetic.addItem( new ConstantItem( "constant.bohrMagneton", "<i>μ</i><sub>B</sub>", new BigDecimal( "927.4009994e-26" ), "J T<sup>-1</sup>" ) );
        electromagnetic.addItem( new ConstantItem( "constant.conductQuantum", "<i>G</i><sub>0</sub>", new BigDecimal( "7.7480917310e-5" ), "S" ) );
        electromagnetic.addItem( new ConstantItem( "constant.elementaryCharge", "<i>e</i>", new BigDecimal( "1.6021766208e-19" ), "C" ) );
        // A positive exponent can make the scale negative: 483597.8525 has scale 4, and e9 lowers
        // it to -5, giving 4.835978525e14.
        electromagnetic.addItem( new ConstantItem( "constant.josephsonConst", "<i>K</i><sub>J</sub>", new BigDecimal( "483597.8525e9" ), "Hz V<sup>-1</sup>" ) );
        electromagnetic.addItem( new ConstantItem( "constant.magneticFluxQuantum", "<i>Φ</i><sub>0</sub>", new BigDecimal( "2.067833831e-15" ), "Wb" ) );
        electromagnetic.addItem( new ConstantItem( "constant.nuclearMagneton", "<i>μ</i><sub>N</sub>", new BigDecimal( "5.050783699e-27" ), "J T<sup>-1</sup>" ) );
        electromagnetic.addItem( new ConstantItem( "constant.vonKlitzingConst", "<i>R</i><sub>K</sub>", new BigDecimal( "25812.8074555" ), "Ω" ) );
        constantGroups.add( electromagnetic );

        // This is the largest group; its items are added in alphabetical order of their names, so
        // a new item inserted in place keeps that order.
        ConstantGroup atomic = new ConstantGroup( "constantGroup.atomic" );
        atomic.addItem( new ConstantItem( "constant.alphaParticleMass", "<i>m</i><sub>α</sub>", new BigDecimal( "6.644657230e-27" ), "kg" ) );
        atomic.addItem( new ConstantItem( "constant.bohrRadius", "<i>a</i><sub>0</sub>", new BigDecimal( "0.52917721067e-10" ), "m" ) );
        atomic.addItem( new ConstantItem( "constant.classElectronRadius", "<i>r</i><sub>e</sub>", new BigDecimal( "2.8179403227e-15" ), "m" ) );
        atomic.addItem( new ConstantItem( "constant.comptonWavelength", "<i>λ</i><sub>C</sub>", new BigDecimal( "2.4263102367e-12" ), "m" ) );
        // Dimensionless entries here pass an empty unit string.
        atomic.addItem( new ConstantItem( "constant.deuteronGFactor", "<i>g</i><sub>d</sub>", new BigDecimal( "0.8574382311" ), "" ) );
        atomic.addItem( new ConstantItem( "constant.deuteronMagnMoment", "<i>μ</i><sub>d</sub>", new BigDecimal( "0.4330735040e-26" ), "J T<sup>-1</sup>" ) );
        atomic.addItem( new ConstantItem( "constant.deuteronMass", "<i>m</i><sub>d</sub>", new BigDecimal( "3.343583719e-27" ), "kg" ) );
        atomic.addItem( new ConstantItem( "constant.deuteronRmsChargeRad", "<i>r</i><sub>d</sub>", new BigDecimal( "2.1413e-15" ), "m" ) );
        // Negative values keep the sign written in the string.
        atomic.addItem( new ConstantItem( "constant.electronGFactor", "<i>g</i><sub>e</sub>", new BigDecimal( "-2.00231930436182" ), "" ) );
        atomic.addItem( new ConstantItem( "constant.electronGyromagRat", "<i>γ</i><sub>e</sub>", new BigDecimal( "1.760859644e11" ), "s<sup>-1</sup> T<sup>-1</sup>" ) );
        atomic.addItem( new ConstantItem( "constant.electronMagnMoment", "<i>μ</i><sub>e</sub>", new BigDecimal( "-928.4764620e-26" ), "J T<sup>-1</sup>" ) );
        atomic.addItem( new ConstantItem( "constant.electronMagnMomentAnomaly", "<i>a</i><sub>e</sub>", new BigDecimal( "1.15965218091e-3" ), "" ) );
        atomic.addItem( new ConstantItem( "constant.electronMass", "<i>m</i><sub>e</sub>", new BigDecimal( "9.10938356e-31" ), "kg" ) );
        atomic.addItem( new ConstantItem( "constant.fineStructConst", "<i>α</i>", new BigDecimal( "7.2973525664e-3" ), "" ) );
        atomic.addItem( new ConstantItem( "constant.hartreeEnergy", "<i>E</i><sub>h</sub>", new BigDecimal( "4.359744650e-18" ), "J" ) );
        atomic.addItem( new ConstantItem( "constant.helionGFactor", "<i>g</i><sub>h</sub>", new BigDecimal( "-4.255250616" ), "" ) );
        atomic.addItem( new ConstantItem( "constant.helionMagnMoment", "<i>μ</i><sub>h</sub>", new BigDecimal( "-1.074617522e-26" ), "J T<sup>-1</sup>" ) );
        atomic.addItem( new ConstantItem( "constant.helionMass", "<i>m</i><sub>h</sub>", new BigDecimal( "5.006412700e-27" ), "kg" ) );
        atomic.addItem( new ConstantItem( "constant.muonComptonWavelength", "<i>λ</i><sub>C,μ</sub>", new BigDecimal( "11.73444111e-15" ), "m" ) );
        atomic.addItem( new ConstantItem( "constant.muonGFactor", "<i>g</i><sub>μ</sub>", new BigDecimal( "-2.0023318418" ), "" ) );
        atomic.addItem( new ConstantItem( "constant.muonMagnMoment", "<i>μ</i><sub>μ</sub>", new BigDecimal( "-4.49044826e-26" ), "J T<sup>-1</sup>" ) );
        atomic.addItem( new ConstantItem( "constant.muonMagnMomentAnomaly", "<i>a</i><sub>μ</sub>", new BigDecimal( "1.16592089e-3" ), "" ) );
        atomic.addItem( new ConstantItem( "constant.muonMass", "<i>m</i><sub>μ</sub>", new BigDecimal( "1.883531594e-28" ), "kg" ) );
        atomic.addItem( new ConstantItem( "constant.neutronComptonWavelength", "<i>λ</i><sub>C,n</sub>", new BigDecimal( "1.31959090481e-15" ), "m" ) );
        atomic.addItem( new ConstantItem( "constant.neutronGFactor", "<i>g</i><sub>n</sub>", new BigDecimal( "-3.82608545" ), "" ) );
        atomic.addItem( new ConstantItem( "constant.neutronGyromagRat", "<i>γ</i><sub>n</sub>", new BigDecimal( "1.83247172e8" ), "s<sup>-1</sup> T<sup>-1</sup>" ) );
        atomic.addItem( new ConstantItem( "constant.neutronMagnMoment", "<i>μ</i><sub>n</sub>", new BigDecimal( "-0.96623650e-26" ), "J T<sup>-1</sup>" ) );
        atomic.addItem( new ConstantItem( "constant.neutronMass", "<i>m</i><sub>n</sub>", new BigDecimal( "1.674927471e-27" ), "kg" ) );
        atomic.addItem( new ConstantItem( "constant.protonComptonWavelength", "<i>λ</i><sub>C,p</sub>", new BigDecimal( "1.32140985396e-15" ), "m" ) );
        atomic.addItem( new ConstantItem( "constant.protonGFactor", "<i>g</i><sub>p</sub>", new BigDecimal( "5.585694702" ), "" ) );
        atomic.addItem( new ConstantItem( "constant.protonGyromagRat", "<i>γ</i><sub>p</sub>", new BigDecimal( "2.675221900e8" ), "s<sup>-1</sup> T<sup>-1</sup>" ) );
        atomic.addItem( new ConstantItem( "constant.protonMagnMoment", "<i>μ</i><sub>p</sub>", new BigDecimal( "1.4106067873e-26" ), "J T<sup>-1</sup>" ) );
        atomic.addItem( new ConstantItem( "constant.protonMagnShieldCor", "<i>σ'</i><sub>p</sub>", new BigDecimal( "25.691e-6" ), "" ) );
        atomic.addItem( new ConstantItem( "constant.protonMass", "<i>m</i><sub>p</sub>", new BigDecimal( "1.672621898e-27" ), "kg" ) );
        atomic.addItem( new ConstantItem( "constant.protonRmsChargeRad", "<i>r</i><sub>p</sub>", new BigDecimal( "0.8751e-15" ), "m" ) );
        atomic.addItem( new ConstantItem( "constant.rydbergConst", "<i>R</i><sub>∞</sub>", new BigDecimal( "10973731.568508" ), "m<sup>-1</sup>" ) );
        atomic.addItem( new ConstantItem( "constant.shieldHelionGyromagRat", "<i>γ'</i><sub>h</sub>", new BigDecimal( "2.037894585e8" ), "s<sup>-1</sup> T<sup>-1</sup>" ) );
        atomic.addItem( new ConstantItem( "constant.shieldHelionMagnMoment", "<i>μ'</i><sub>h</sub>", new BigDecimal( "-1.074553080e-26" ), "J T<sup>-1</sup>" ) );
        atomic.addItem( new ConstantItem( "constant.shieldProtonGyromagRat", "<i>γ'</i><sub>p</sub>", new BigDecimal( "2.675153171e8" ), "s<sup>-1</sup> T<sup>-1</sup>" ) );
        atomic.addItem( new ConstantItem( "constant.shieldProtonMagnMoment", "<i>μ'</i><sub>p</sub>", new BigDecimal( "1.410570547e-26" ), "J T<sup>-1</sup>" ) );
        atomic.addItem( new ConstantItem( "constant.tauComptonWavelength", "<i>λ</i><sub>C,τ</sub>", new BigDecimal( "0.697787e-15" ), "m" ) );
        atomic.addItem( new ConstantItem( "constant.tauMass", "<i>m</i><sub>τ</sub>", new BigDecimal( "3.16747e-27" ), "kg" ) );
        atomic.addItem( new ConstantItem( "constant.thomsonCrossSect", "<i>σ</i><sub>e</sub>", new BigDecimal( "0.66524587158e-28" ), "m<sup>2</sup>" ) );
        atomic.addItem( new ConstantItem( "constant.tritonGFactor", "<i>g</i><sub>t</sub>", new BigDecimal( "5.957924920" ), "" ) );
        atomic.addItem( new ConstantItem( "constant.tritonMagnMoment", "<i>μ</i><sub>t</sub>", new BigDecimal( "1.504609503e-26" ), "J T<sup>-1</sup>" ) );
        atomic.addItem( new ConstantItem( "constant.tritonMass", "<i>m</i><sub>t</sub>", new BigDecimal( "5.007356665e-27" ), "kg" ) );
        // The label here mixes plain text with tags rather than holding a single tagged symbol.
        atomic.addItem( new ConstantItem( "constant.weakMixAngle", "sin<sup>2</sup> <i>θ</i><sub>W</sub>", new BigDecimal( "0.2223" ), "" ) );
        constantGroups.add( atomic );

        // Apart from the 100/101 pairs, items in this group are added in alphabetical order of
        // their names.
        ConstantGroup phyChe = new ConstantGroup( "constantGroup.phyChe" );
        phyChe.addItem( new ConstantItem( "constant.atomicMassConst", "<i>m</i><sub>u</sub>", new BigDecimal( "1.660539040e-27" ), "kg" ) );
        phyChe.addItem( new ConstantItem( "constant.avogadroConst", "<i>N</i><sub>A</sub>, <i>L</i>", new BigDecimal( "6.022140857e23" ), "mol<sup>-1</sup>" ) );
        phyChe.addItem( new ConstantItem( "constant.boltzmannConst", "<i>k</i>", new BigDecimal( "1.38064852e-23" ), "J K<sup>-1</sup>" ) );
        phyChe.addItem( new ConstantItem( "constant.faradayConst", "<i>F</i>", new BigDecimal( "96485.33289" ), "C mol<sup>-1</sup>" ) );
        phyChe.addItem( new ConstantItem( "constant.firstRadConst", "<i>c</i><sub>1</sub>", new BigDecimal( "3.741771790e-16" ), "W m<sup>2</sup>" ) );
        // Each 100/101 pair shares a label and unit and differs only in its name and value, so
        // anything that tells the two apart must use the name.
        phyChe.addItem( new ConstantItem( "constant.loschmidtConst100", "<i>n</i><sub>0</sub>", new BigDecimal( "2.6516467e25" ), "m<sup>-3</sup>" ) );
        phyChe.addItem( new ConstantItem( "constant.loschmidtConst101", "<i>n</i><sub>0</sub>", new BigDecimal( "2.6867811e25" ), "m<sup>-3</sup>" ) );
        phyChe.addItem( new ConstantItem( "constant.molarGasConst", "<i>R</i>", new BigDecimal( "8.3144598" ), " J mol<sup>-1</sup> K<sup>-1</sup>" ) );
        phyChe.addItem( new ConstantItem( "constant.molarVolumeIdealGas100", "<i>V</i><sub>m</sub>", new BigDecimal( "22.710947e-3" ), "m<sup>3</sup> mol<sup>-1</sup>" ) );
        phyChe.addItem( new ConstantItem( "constant.molarVolumeIdealGas101", "<i>V</i><sub>m</sub>", new BigDecimal( "22.413962e-3" ), "m<sup>3</sup> mol<sup>-1</sup>" ) );
        phyChe.addItem( new ConstantItem( "constant.sacurTetrodeConst100", "<i>S</i><sub>0</sub> / <i>R</i>", new BigDecimal( "-1.1517084" ), "" ) );
        phyChe.addItem( new ConstantItem( "constant.sacurTetrodeConst101", "<i>S</i><sub>0</sub> / <i>R</i>", new BigDecimal( "-1.1648714" ), "" ) );
        phyChe.addItem( new ConstantItem( "constant.secondRadConst", "<i>c</i><sub>2</sub>", new BigDecimal( "1.43877736e-2" ), "m K" ) );
        phyChe.addItem( new ConstantItem( "constant.stefanBoltzmannConst", "<i>σ</i>", new BigDecimal( "5.670367e-8" ), "W m<sup>-2</sup> K<sup>-4</sup>" ) );
        phyChe.addItem( new ConstantItem( "constant.wienDisplLawConst", "<i>b</i>", new BigDecimal( "2.8977729e-3" ), "m K" ) );
        constantGroups.add( phyChe );

        // Values in this group are short literals, several of them whole numbers.
        ConstantGroup adopted = new ConstantGroup( "constantGroup.adopted" );
        adopted.addItem( new ConstantItem( "constant.convJosephsonConst", "<i>K</i><sub>J-90</sub>", new BigDecimal( "483597.9e9" ), "Hz V<sup>-1</sup>" ) );
        adopted.addItem( new ConstantItem( "constant.convVonKlitzingConst", "<i>R</i><sub>K-90</sub>", new BigDecimal( "25812.807" ), "Ω" ) );
        // "1e-3" parses to unscaled 1 with scale 3, exactly 0.001.
        adopted.addItem( new ConstantItem( "constant.molarMassConst", "<i>M</i><sub>u</sub>", new BigDecimal( "1e-3" ), "kg mol<sup>-1</sup>" ) );
        adopted.addItem( new ConstantItem( "constant.molarMassC12Const", "<i>M</i>(<sup>12</sup>C)", new BigDecimal( "12e-3" ), "kg mol<sup>-1</sup>" ) );
        // Reuses the standardGravity field rather than a new literal, so both refer to one object
        // and value.
        adopted.addItem( new ConstantItem( "constant.stdAccelOfGravity", "<i>g</i><sub>n</sub>", standardGravity, "m s<sup>-2</sup>" ) );
        // The labels of this item and the next are plain text without tags.
        adopted.addItem( new ConstantItem( "constant.stdAtmosphere", "atm", new BigDecimal( "101325" ), "Pa" ) );
        adopted.addItem( new ConstantItem( "constant.stdStatePressure", "ssp", new BigDecimal( "100000" ), "Pa" ) );
        constantGroups.add( adopted );

        // The last group added to constantGroups.
        ConstantGroup xRay = new ConstantGroup( "constantGroup.xRay" );
        xRay.addItem( new ConstantItem( "constant.angstromStar", "Å*", new BigDecimal( "1.00001495e-10" ), "m" ) );
        xRay.addItem( new ConstantItem( "constant.cuXUnit", "xu(CuK<i>α</i><sub>1</sub>)", new BigDecimal( "1.00207697e-13" ), "m" ) );
        // "543.1020504e-12" keeps all ten written digits as unscaled 5431020504 with scale 19.
        xRay.addItem( new ConstantItem( "constant.latticeParSilicon", "<i>a</i>", new BigDecimal( "543.1020504e-12" ), "m" ) );
        xRay.addItem( new ConstantItem( "constant.moXUnit", "xu(MoK<i>α</i><sub>1</sub>)", new BigDecimal( "1.00209952e-13" ), "m" ) );
        xRay.addItem( new ConstantItem( "constant.molarVolSilicon", "<i>V</i><sub>m</sub>(Si)", new BigDecimal( "12.05883214e-6" ), "m<sup>3</sup> mol<sup>-1</sup>" ) );
        xRay.addItem( new ConstantItem( "constant.220LatSpacSilicon", "<i>d</i><sub>220</sub>", new BigDecimal( "192.0155714e-12" ), "m" ) );
        // Appended last, so this group is the final element of constantGroups once the block
        // completes.
        constantGroups.add( xRay );
    }
}
