package com.huawei.system;

/** Plays Huawei's system class in tests: the OS brand a phone reports ("harmony" on HarmonyOS). */
public class BuildEx {
    /**
     * Tests assign this. RomUtils.isHarmonyOs compares it with "harmony", ignoring case.
     */
    public static String osBrand = "android";

    public static String getOsBrand() {
        return osBrand;
    }
}
