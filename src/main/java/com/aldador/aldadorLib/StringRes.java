/*
 * Every look-up goes through the static texts table. get returns the mapped text, or the key
 * itself when the table has no entry, and getInContext tries the key "context:key" before falling
 * back to get. format fills %1..%9 placeholders in order, or else hands the text to String.format,
 * and formatRes runs get and then format. The spacing helpers add a space only while the table has
 * entries, and the language number is kept in SharedPreferences. Many of the other public methods
 * are aliases that forward to one of these bodies or to log, or are empty methods.
 */
package com.aldador.aldadorLib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text look-up and formatting: maps a source text (or a UTF8_ key) to the text of the current
 * language, held as LangCfg pairs; a text with no entry is shown as it is.
 */
public class StringRes {
	/* 当前语言的文字表, key为原文(或"上下文:原文") */
	static final HashMap<String, LangCfg> texts = new HashMap<>();
	/* %1..%9 占位符(不是printf的%1$s, %1f, %1d) */
	static final Pattern INDEXED = Pattern.compile("%([1-9])(?![0-9$.sdfxXcbeEgGoaAhHn%])");
	/**
	 * Name of the private SharedPreferences file that holds the language number read and written
	 * below.
	 */
	static final String PREFS = "aldadorLib";
	/**
	 * Log tag for every message written by log.
	 */
	static final String TAG = "StringRes";

	/* ---- look-up: get holds the body ---- */
	public static String get(String key) {
		// A null key skips the table and comes back as null. A key with no entry comes back
		// unchanged, so untranslated texts still show.
		LangCfg cfg = key == null ? null : texts.get(key);
		return cfg != null ? cfg.text : key;
	}
	/**
	 * Each of the six names below returns exactly what get returns.
	 */
	public static String translate(String key) { return get(key); }
	public static String getString(String key) { return get(key); }
	public static String localize(String key) { return get(key); }
	public static String tr(String key) { return get(key); }
	public static String b(String key) { return get(key); }
	public static String getText(String key) { return get(key); }

	/* 带上下文的文字, 无对应项时取不带上下文的 */
	public static String getInContext(String context, String key) {
		// For context "unit" and key "m" the table key is "unit:m"; a null context becomes the
		// text "null" inside the key.
		LangCfg cfg = texts.get(context + ":" + key);
		return cfg != null ? cfg.text : get(key);
	}
	/**
	 * These names pass context and key unchanged to getInContext.
	 */
	public static String getWithContext(String context, String key) { return getInContext(context, key); }
	public static String getInDomain(String context, String key) { return getInContext(context, key); }
	public static String translateWithContext(String context, String key) { return getInContext(context, key); }
	public static String translateInContext(String context, String key) { return getInContext(context, key); }
	public static String translateIn(String context, String key) { return getInContext(context, key); }
	public static String trCtx(String context, String key) { return getInContext(context, key); }
	public static String unitText(String context, String key) { return getInContext(context, key); }
	public static String translateUnit(String context, String key) { return getInContext(context, key); }
	public static String getChoice(String context, String key) { return getInContext(context, key); }
	public static String getWithDesc(String context, String key) { return getInContext(context, key); }
	public static String join(String context, String key) { return getInContext(context, key); }
	public static String pick(String context, String key) { return getInContext(context, key); }
	public static String choose(String context, String key) { return getInContext(context, key); }
	public static String byLang(String context, String key) { return getInContext(context, key); }
	public static String byLanguage(String context, String key) { return getInContext(context, key); }
	public static String localized(String context, String key) { return getInContext(context, key); }
	public static String getCombined(String context, String key) { return getInContext(context, key); }
	public static String getPair(String context, String key) { return getInContext(context, key); }
	public static String getAlt(String context, String key) { return getInContext(context, key); }

	/* 按数量取文字(复数形式), 再由format等填入数量 */
	public static String getPlural(String key, long count) { return get(key); }
	/**
	 * Passes context and key to getInContext, not through getPlural.
	 */
	public static String getWithDescForCount(String context, String key, long count) { return getInContext(context, key); }
	/**
	 * The plural names below pass key and count unchanged to getPlural.
	 */
	public static String translatePlural(String key, long count) { return getPlural(key, count); }
	public static String plural(String key, long count) { return getPlural(key, count); }
	public static String pluralForm(String key, long count) { return getPlural(key, count); }
	public static String translateCount(String key, long count) { return getPlural(key, count); }
	public static String localizePlural(String key, long count) { return getPlural(key, count); }
	public static String localizeCount(String key, long count) { return getPlural(key, count); }
	public static String localizeTemplate(String key, long count) { return getPlural(key, count); }
	public static String getCountText(String key, long count) { return getPlural(key, count); }
	public static String getForCount(String key, long count) { return getPlural(key, count); }
	public static String getWithNum(String key, long count) { return getPlural(key, count); }
	public static String getWithCount(String key, long count) { return getPlural(key, count); }
	public static String getCounted(String key, long count) { return getPlural(key, count); }
	public static String formatCount(String key, long count) { return getPlural(key, count); }
	public static String formatWithCount(String key, long count) { return getPlural(key, count); }
	public static String formatLong(String key, long count) { return getPlural(key, count); }
	public static String translateFormat(String key, long count) { return getPlural(key, count); }

	/* ---- formatting: format holds the body ---- */
	/** Fills %1..%9 with the arguments in order when the text has them, else formats it printf-style. */
	public static String format(String fmt, Object... args) {
		// A null format returns null before any pattern is tried.
		if (fmt == null) {
			return null;
		}
		// INDEXED skips a %n that is followed by a digit, $, a dot, a conversion letter or %. So
		// "%1$s of %2$s" and "%d items" go to String.format, while "%1 of %2" stays on this path.
		if (!INDEXED.matcher(fmt).find()) {
			return String.format(fmt, args);
		}
		// This pass skips only a %n followed by a digit or $, so %10 is left as it is.
		Matcher m = Pattern.compile("%([1-9])(?![0-9$])").matcher(fmt);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			// The digit minus one is the argument index: %1 takes args[0] and %9 takes args[8].
			int i = m.group(1).charAt(0) - '1';
			// quoteReplacement keeps any $ or backslash in argument text literal, and a null
			// argument becomes "null". A %n with no matching argument is put back as it was, so
			// "%1 of %3" with the arguments 4 and 7 gives "4 of %3".
			m.appendReplacement(sb, Matcher.quoteReplacement(i < args.length ? String.valueOf(args[i]) : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}
	/**
	 * The names below pass the format text and arguments unchanged to format.
	 */
	public static String formatArgs(String fmt, Object... args) { return format(fmt, args); }
	public static String formatIndexed(String fmt, Object... args) { return format(fmt, args); }
	public static String formatArg(String fmt, Object... args) { return format(fmt, args); }
	public static String formatWith(String fmt, Object... args) { return format(fmt, args); }
	public static String formatString(String fmt, Object... args) { return format(fmt, args); }
	public static String formatText(String fmt, Object... args) { return format(fmt, args); }
	public static String formatTemplate(String fmt, Object... args) { return format(fmt, args); }
	public static String formatPositional(String fmt, Object... args) { return format(fmt, args); }
	public static String formatPlural(String fmt, Object... args) { return format(fmt, args); }
	public static String formatStd(String fmt, Object... args) { return format(fmt, args); }
	public static String fillArg(String fmt, Object... args) { return format(fmt, args); }
	public static String fillArgs(String fmt, Object... args) { return format(fmt, args); }
	public static String fill(String fmt, Object... args) { return format(fmt, args); }
	public static String fillNum(String fmt, Object... args) { return format(fmt, args); }
	public static String fillCount(String fmt, Object... args) { return format(fmt, args); }
	public static String replaceArg(String fmt, Object... args) { return format(fmt, args); }
	public static String replaceArgs(String fmt, Object... args) { return format(fmt, args); }
	public static String replaceParam(String fmt, Object... args) { return format(fmt, args); }
	public static String substitute(String fmt, Object... args) { return format(fmt, args); }
	public static String sprintf(String fmt, Object... args) { return format(fmt, args); }
	/* 先查文字再格式化 */
	public static String formatRes(String key, Object... args) { return format(get(key), args); }

	/* ---- word spacing: the source texts (Chinese) have no spaces between words ---- */
	public static String wordSpace() { return texts.isEmpty() ? "" : " "; }
	/**
	 * wordSpace gives one space while the texts table has entries and an empty string while it is
	 * empty, so text joined with these helpers gets spaces only when the table is in use; space
	 * and separator return the same value.
	 */
	public static String space() { return wordSpace(); }
	public static String separator() { return wordSpace(); }
	/**
	 * With a non-empty table, toSuffix("km") gives " km"; with an empty table, it gives "km".
	 */
	public static String toSuffix(String text) { return wordSpace() + text; }
	/* 文字作为句子前半部分(后接空格) */
	public static String getLead(String key) { return get(key) + wordSpace(); }
	/* 文字作为句子后半部分(前接空格) */
	public static String getTail(String key) { return toSuffix(get(key)); }
	/* 文字在句子中间(前后接空格) */
	public static String getInline(String key) { return wordSpace() + get(key) + wordSpace(); }
	/**
	 * Gives the same result as getTail.
	 */
	public static String getStringSpaced(String key) { return getTail(key); }

	/**
	 * Looks up a fixed source text, which comes back as it is when the table has no entry for it.
	 */
	public static String invalidParamText() { return get("参数错误"); }
	/**
	 * Maps null to the empty string and returns any other string unchanged.
	 */
	public static String nonNull(String s) { return s == null ? "" : s; }
	/**
	 * Lower-cases using the default locale, and a null argument throws NullPointerException;
	 * normalizeFileName does no more than this.
	 */
	public static String toLower(String s) { return s.toLowerCase(); }
	public static String normalizeFileName(String s) { return toLower(s); }

	/* ---- language setting ---- */
	public static int getLanguage(Context ctx) {
		// Reads the int stored under "language" in the private preferences file; the result is 0
		// until setLanguage has stored a value.
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("language", 0);
	}
	public static void setLanguage(Context ctx, int lang) {
		SharedPreferences.Editor e = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a following getLanguage sees the new number. The texts table is not touched here.
		e.putInt("language", lang).apply();
	}

	/* ---- debug output: log holds the body ---- */
	public static void log(Object... args) { Log.d(TAG, Arrays.deepToString(args)); }
	/**
	 * log turns its arguments into one string with Arrays.deepToString, so nested arrays print
	 * their contents: log(3, "x") writes [3, x]. Each alias passes its own argument array to log
	 * as that same array, so the output matches a direct call to log.
	 */
	public static void trace(Object... a) { log(a); }
	public static void debug(Object... a) { log(a); }
	public static void debugLog(Object... a) { log(a); }
	public static void debugPrint(Object... a) { log(a); }
	public static void debugPrintCmd(Object... a) { log(a); }
	public static void debugInt(Object... a) { log(a); }
	public static void logCmd(Object... a) { log(a); }
	public static void logValue(Object... a) { log(a); }
	public static void logClick(Object... a) { log(a); }
	public static void logKey(Object... a) { log(a); }
	public static void logType(Object... a) { log(a); }
	public static void logItemType(Object... a) { log(a); }
	public static void logItemId(Object... a) { log(a); }
	public static void logInt(Object... a) { log(a); }
	public static void logEvent(Object... a) { log(a); }
	public static void logArgs(Object... a) { log(a); }
	public static void logAction(Object... a) { log(a); }
	public static void traceValue(Object... a) { log(a); }
	public static void traceInt(Object... a) { log(a); }
	public static void traceCmd(Object... a) { log(a); }
	public static void noteInt(Object... a) { log(a); }
	public static void noteValue(Object... a) { log(a); }
	public static void noteId(Object... a) { log(a); }

	/* 调用处只为标记一个值, 不做任何事 */
	public static void unused(Object... a) {}
	/**
	 * The caller still evaluates every argument expression before these calls, so any side effects
	 * in those expressions still happen.
	 */
	public static void touch(Object... a) {}
	public static void markUsed(Object... a) {}
	public static void consume(Object... a) {}
	public static void ignore(Object... a) {}
	public static void keep(Object... a) {}
	public static void checkId(Object... a) {}
	public static void checkInt(Object... a) {}
	public static void trackId(Object... a) {}
	public static void recordTag(Object... a) {}
	public static void markClick(Object... a) {}
	public static void lookupId(Object... a) {}
	public static void asInt(Object... a) {}
	public static void fromInt(Object... a) {}
	public static void fromId(Object... a) {}
	public static void intToStr(Object... a) {}
	public static void intToString(Object... a) {}
	/**
	 * toText takes a single int instead of an argument list.
	 */
	public static void toText(int a) {}
	public static void typeName(Object... a) {}
	public static void typeText(Object... a) {}
	public static void getItemText(Object... a) {}
	public static void setItemType(Object... a) {}
	public static void setCurrentType(Object... a) {}
	/**
	 * Like the others in this group, these return nothing and leave all state as it was.
	 */
	public static void handle(Object... a) {}
	public static void handleClick(Object... a) {}
	public static void notifyItemClick(Object... a) {}
}
