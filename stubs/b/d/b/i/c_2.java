package b.d.b.i;

/**
 * Stand-in for the vendor analytics switches; an "e" in b_4 turns its exception catching off.
 */
public class c_2 {
    public static String b_4 = "";
}
