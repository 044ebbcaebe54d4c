package android_os;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * getMessage fills placeholders from its arguments, and returns an unknown key unchanged as its
 * text.
 */
public class MessagesTest {
  @Test
  public void getMessageReplacesPlaceholdersAndReturnsUnknownKeys() {
    assertEquals("Version 3.1", Messages.getMessage("about.appVersion", "3.1"));
    assertEquals("no.such.key", Messages.getMessage("no.such.key"));
  }
}
