/*
 * Calls b.a with an integer key and a string literal, from a static initializer, so the calls run
 * once when the JVM initializes the class; the class has no other members.
 */
package app.loader;

import com.fenriro.utils.b;

public class StringTableLoader {

    // Registers the table entries when the class is loaded.
    static {
        // Twenty-one calls run in source order, and keys include negative values; an exception
        // from any call aborts initialization with ExceptionInInitializerError.
        b.a(254240978,
            "");
        b.a(-1267696627,
            "");
        b.a(43497010,
            "");
        b.a(-1937170252,
            "");
        b.a(774511052,
            "");
        b.a(1136678063,
            "");
        b.a(1705891646,
            "");
        b.a(-964597971,
            "");
        b.a(-1820228110,
            "");
        b.a(394089932,
            "");
        b.a(-63757868,
            "");
        b.a(-155601320,
            "");
        b.a(153653264,
            "");
        b.a(748523980,
            "");
        b.a(-350046125,
            "");
        b.a(-154880316,
            "");
        b.a(1284946214,
            "");
        b.a(-283363106,
            "");
        b.a(584977990,
            "");
        b.a(-66429984,
            "");
        // Code that depends on these calls having run must first trigger initialization of this
        // class.
        b.a(-1008211551,
            "");
    }
}
