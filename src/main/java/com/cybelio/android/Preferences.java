/*
 * Wraps the default SharedPreferences so most keys are scoped to the value stored under "@":
 * getKey prefixes each non-global key with that value and a dot. Getters read the scoped name and
 * fall back to the caller's default. Setters compute the same name and skip writing when it starts
 * with a dot, which happens only while "@" is unset or empty. Writes use apply, so they reach
 * memory at once and disk asynchronously. cleanup removes the current scope's keys and "@" itself.
 */
package com.cybelio.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

public class Preferences {
  private final static String TAG = "Preferences";

  // Global keys are used as-is; all others are prefixed with the stored account value.
  static String getKey(Context context, String key) {
    String name;
    SharedPreferences prefs;

    if (!key.equals("@") && !key.equals("H") && !key.equals("q") && !key.equals("p") && !key.equals("o") && !key.equals("G") && !key.equals("F") && !key.equals("E")) {
      // Reads "@" on every scoped call rather than caching it, so changing "@" takes effect on the
      // next lookup.
      prefs = PreferenceManager.getDefaultSharedPreferences(context);
      // With "@" holding "a" and key "k" the name is "a.k"; with "@" unset it is ".k".
      name = prefs.getString("@", "") + "." + key;
    }
    else {
      name = key;
    }

    return name;
  }

  static boolean getBoolean(Context context, String key, boolean initial_value) {
    SharedPreferences prefs;

    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getBoolean(getKey(context, key), initial_value);
  }

  static void putBoolean(Context context, String key, boolean value) {
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    String name = getKey(context, key);

    // A name such as ".k" means no scope is set, so the write is dropped. A matching read looks up
    // a name these setters never create and returns the caller's default.
    if (name.startsWith(".")) {
      return;
    }
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    editor = prefs.edit();
    editor.putBoolean(name, value);
    editor.apply();
  }

  static void putString(Context context, String key, String value) {
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    String name = getKey(context, key);

    if (name.startsWith(".")) {
      return;
    }
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    editor = prefs.edit();
    editor.putString(name, value);
    editor.apply();
  }

  static String getString(Context context, String key, String initial_value) {
    SharedPreferences prefs;

    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getString(getKey(context, key), initial_value);
  }

  static void putInteger(Context context, String key, int value) {
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    String name = getKey(context, key);

    if (name.startsWith(".")) {
      return;
    }
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    editor = prefs.edit();
    editor.putInt(name, value);
    editor.apply();
  }

  static int getInteger(Context context, String key, int initial_value) {
    SharedPreferences prefs;

    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getInt(getKey(context, key), initial_value);
  }

  static void putLong(Context context, String key, long value) {
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    String name = getKey(context, key);

    if (name.startsWith(".")) {
      return;
    }
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    editor = prefs.edit();
    editor.putLong(name, value);
    editor.apply();
  }

  static long getLong(Context context, String key, long initial_value) {
    SharedPreferences prefs;

    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getLong(getKey(context, key), initial_value);
  }

  static void cleanup(Context context) {
    Map<String, ?> prefs_map;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    String email;

    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    editor = prefs.edit();
    // The trailing dot keeps scope "a" from also matching keys of scope "ab", since "ab.k" does
    // not start with "a.".
    email = prefs.getString("@", "") + ".";
    // getAll returns a map the loop only reads, while removals are staged in the editor and take
    // effect only at apply.
    prefs_map = PreferenceManager.getDefaultSharedPreferences(context).getAll();

    for (String key : prefs_map.keySet()) {
      // Global keys other than "@" carry no prefix, so they survive cleanup.
      if (key.startsWith(email) || key.equals("@")) {
        editor.remove(key);
      }
    }

    // Once "@" is gone, scoped reads return their defaults and scoped writes are skipped until "@"
    // is set again.
    editor.remove("@");
    editor.apply();
  }
}
