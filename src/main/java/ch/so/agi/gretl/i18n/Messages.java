package ch.so.agi.gretl.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Formats texts of the bundle ch/so/agi/gretl/i18n/messages in a given locale.
 */
public final class Messages { private Messages() {} public static String format(Locale locale, String key, Object... args){return new MessageFormat(ResourceBundle.getBundle("ch.so.agi.gretl.i18n.messages", locale).getString(key), locale).format(args);} }
