package network.util;

/**
 * Shared mutable strings; each stays null until some code assigns it.
 */
public class ConfigValues {
    public static String valueOne;
    public static String valueTwo;
    public static String valueThree;
    public static String valueFour;
    public static String valueFive;
}
