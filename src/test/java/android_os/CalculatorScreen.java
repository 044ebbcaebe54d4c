package android_os;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cz.syredex.CalculatorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: the calculator's main screen as a user drives it. It starts CalculatorActivity as
 * the program starts it and presses the keys of its keypad by their Operator names.
 */
public final class CalculatorScreen {
  public final ActivityController<CalculatorActivity> controller;
  public final CalculatorActivity activity;

  private CalculatorScreen(ActivityController<CalculatorActivity> controller) {
    this.controller = controller;
    this.activity = controller.get();
  }

  /**
   * Starts the app; the settings object lives on between tests, so it is dropped first and the
   * activity makes it afresh, with the defaults of this test's screen (device class). The number
   * formatter lives on too and keeps the settings object it was made with: it is given the new one.
   */
  public static CalculatorScreen start() {
    Settings.instance = null;
    CalculatorScreen screen = new CalculatorScreen(Robolectric.buildActivity(CalculatorActivity.class).setup());
    ReflectionHelpers.setField(NumberFormatter.getInstance(), "displaySettings", Settings.getInstance());
    return screen;
  }

  /** Stops the app as the system does (pause, stop, destroy) and starts it again. */
  public CalculatorScreen restart() {
    controller.pause().stop().destroy();
    return new CalculatorScreen(Robolectric.buildActivity(CalculatorActivity.class).setup());
  }

  public Calculator calculator() {
    return Calculator.getInstance();
  }

  /** The value as the display shows it. */
  public String display() {
    return calculator().getDisplayText();
  }

  /** The texts the display draws (indicators such as DEG or M, the value or the error), in order. */
  public List<String> labels() {
    final List<String> texts = new ArrayList<>();
    View display = activity.getCalculatorView().getDisplayPanel();
    display.draw(new Canvas(Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888)) {
      @Override
      public void drawText(String text, float x, float y, android.graphics.Paint paint) {
        texts.add(text);
      }
    });
    return texts;
  }

  /**
   * Presses keys by their Operator names: a tap on the key whose face has the command, else a long
   * press on the key whose second function it is.
   */
  public CalculatorScreen press(String keys) {
    for (String key : keys.trim().split("\\s+")) {
      if (!key.isEmpty()) {
        press(Operator.valueOf(key));
      }
    }
    return this;
  }

  public CalculatorScreen press(Operator command) {
    List<CalcButton> buttons = buttons();
    for (CalcButton button : buttons) {
      if (button.getCommand() == command) {
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        idle();
        return this;
      }
    }
    for (CalcButton button : buttons) {
      if (button.getShiftCommand() == command) {
        return longPress(button);
      }
    }
    throw new IllegalArgumentException("No key on the keypad for " + command);
  }

  /** The keys that the keypad shows now. */
  public List<CalcButton> buttons() {
    List<CalcButton> buttons = new ArrayList<>();
    collect(activity.getWindow().getDecorView(), buttons);
    return buttons;
  }

  /**
   * Runs what the app queued on its main thread. Expression mode recalculates on a thread of its
   * own (Calculation.Recalculator) that then queues the display update, so that thread ends first.
   */
  public static void idle() {
    for (int i = 0; i < 3000 && recalculating(); i++) {
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static boolean recalculating() {
    for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
      for (StackTraceElement frame : stack) {
        if (frame.getClassName().equals("android_os.Calculation$Recalculator")) {
          return true;
        }
      }
    }
    return false;
  }

  /** What the display shows as a value (e.g. "1 / 2", "30°30´0´´"); display() is its decimal text. */
  public String shown() {
    return String.valueOf(calculator().getDisplayState().getValue());
  }

  /**
   * Taps the option with the index (spacers not counted) of the option menu shown (DialogHelper:
   * result-format, notation, SI-prefix and angle-conversion menus); returns the option's text.
   */
  public String option(int index) throws ReflectiveOperationException {
    android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    ViewGroup list = menu.findViewById(io.monsterx.R.id.beginning);
    List<View> options = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      if (list.getChildAt(i) instanceof TextBlockView) {
        options.add(list.getChildAt(i));
      }
    }
    java.lang.reflect.Field text = TextLayout.class.getDeclaredField("text");
    text.setAccessible(true);
    options.get(index).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
    idle();
    return (String) text.get(((TextBlockView) options.get(index)).getText());
  }

  /** Opens the main menu (MENU key) and taps its item whose title has the message key. */
  public CalculatorScreen menu(String key) {
    android.view.Menu menu = press("MENU").popupMenu().getMenu();
    for (int i = 0; i < menu.size(); i++) {
      if (menu.getItem(i).getTitle().toString().equals(Messages.getMessage(key))) {
        menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
        idle();
        return this;
      }
    }
    throw new IllegalArgumentException("No menu item " + key);
  }

  public android.widget.PopupMenu popupMenu() {
    return org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
  }

  /** The dialog of the dialog fragment shown under the tag, or null when none is shown. */
  public android.app.AlertDialog dialog(String tag) {
    activity.getSupportFragmentManager().executePendingTransactions();
    android.support.v4.app.DialogFragment fragment =
        (android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    return fragment == null ? null : (android.app.AlertDialog) fragment.getDialog();
  }

  /** A long press on the key whose face has the command. */
  public CalculatorScreen longPress(Operator command) {
    return longPress(key(command));
  }

  /** The key whose face has the command. */
  public CalcButton key(Operator command) {
    for (CalcButton button : buttons()) {
      if (button.getCommand() == command) {
        return button;
      }
    }
    throw new IllegalArgumentException("No key on the keypad for " + command);
  }

  private CalculatorScreen longPress(CalcButton button) {
    touch(button, MotionEvent.ACTION_DOWN);
    button.performLongClick();
    touch(button, MotionEvent.ACTION_UP);
    idle();
    return this;
  }

  /** Draws the screen into a PNG file. */
  public File screenshot(String path) throws IOException {
    View root = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File file = new File(path);
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }

  /** Starts the screen that the app last asked to start, with the app's Intent. */
  public <T extends android.app.Activity> ActivityController<T> started(Class<T> type) {
    android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
    if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
      throw new IllegalStateException("Not started: " + type.getName() + ", but " + intent);
    }
    return Robolectric.buildActivity(type, intent).setup();
  }

  /** The first list that is shown under the view (a dialog's or a screen's window). */
  public static android.widget.ListView list(View view) {
    if (view instanceof android.widget.ListView && view.isShown()) {
      return (android.widget.ListView) view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      android.widget.ListView list = list(((ViewGroup) view).getChildAt(i));
      if (list != null) {
        return list;
      }
    }
    return null;
  }

  /** A tap on the row of the first list shown under the view. */
  public static void tapRow(View view, int position) {
    android.widget.ListView list = list(view);
    list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    idle();
  }

  private static void touch(View view, int action) {
    long now = SystemClock.uptimeMillis();
    MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
  }

  private static void collect(View view, List<CalcButton> buttons) {
    if (view instanceof CalcButton && view.isShown()) {
      buttons.add((CalcButton) view);
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        collect(group.getChildAt(i), buttons);
      }
    }
  }
}
