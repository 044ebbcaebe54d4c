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

  /** Starts the app; the settings object lives on between tests, so its defaults come back first. */
  public static CalculatorScreen start() {
    if (Settings.instance != null) {
      Settings.instance.resetAll();
    }
    return new CalculatorScreen(Robolectric.buildActivity(CalculatorActivity.class).setup());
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
        touch(button, MotionEvent.ACTION_DOWN);
        button.performLongClick();
        touch(button, MotionEvent.ACTION_UP);
        idle();
        return this;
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

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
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
