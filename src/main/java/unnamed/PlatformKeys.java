/*
 * Works out, once, which device family the code runs on and which raw key codes serve as soft
 * keys, clear key and extra key. The single instance is built when the class initializes. Its
 * constructor first sets the platform tag, and every key detector then branches on that tag, so
 * the tag must be detected first. Detection uses the microedition.platform property, then whether
 * optional classes can be loaded, then the names that Canvas.getKeyName gives for candidate codes.
 * A key code of 0 means no key was found.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class PlatformKeys {
    /**
     * Built eagerly during class initialization, so GameScreen.canvas must already be set the
     * first time this class is used. If it is still null, every getKeyName probe throws, and the
     * catch blocks fall back to the default results.
     */
    private static final PlatformKeys instance = new PlatformKeys();
    /**
     * Used only to ask key names for candidate codes; it is never drawn on.
     */
    private final Canvas canvas;
    
    private final String platform;
    private final int leftSoftKey;
    private final int rightSoftKey;
    private final int clearKey;
    private final int extraKey;

    /**
     * The detectors read the platform field, so it must be assigned first. The select-key probe
     * runs, but its result is not kept.
     */
    private PlatformKeys() {
        canvas = GameScreen.canvas;
        platform = detectPlatform();
        leftSoftKey = detectLeftSoftKey();
        rightSoftKey = detectRightSoftKey();
        detectSelectKey();
        clearKey = detectClearKey();
        extraKey = detectExtraKey();
    }

    public final int getExtraKey() {
        return extraKey;
    }

    public final int getClearKey() {
        return clearKey;
    }

    public final int getLeftSoftKey() {
        return leftSoftKey;
    }

    public final int getRightSoftKey() {
        return rightSoftKey;
    }

    /**
     * Returns the first matching tag. The platform property is checked first; a null property
     * throws inside the first try and is ignored. Class probes come next, in a fixed order, so the
     * earliest loadable class decides the tag. "NA" is returned when nothing matches.
     */
    private String detectPlatform() {
        try {
            // Matching is by substring, so any platform string that contains the vendor text
            // matches.
            String strPlatform = System.getProperty("microedition.platform");
            if (strPlatform.indexOf("Nokia") != -1) {
                return "nokia";
            }
            if (strPlatform.indexOf("SonyEricsson") != -1) {
                return "SE";
            }
        }
        catch (Throwable t) {
        }
        // Class.forName throws when the class is absent, so each catch moves on to the next probe.
        try {
            Class.forName("ar");
            return "samsung";
        }
        catch (Throwable t) {
            try {
                Class.forName("com.motorola.multimedia.Vibrator");
                return "motorola";
            }
            catch (Throwable t2) {
                try {
                    Class.forName("com.motorola.graphics.j3d.Effect3D");
                    return "motorola";
                }
                catch (Throwable t3) {
                    try {
                        Class.forName("com.motorola.multimedia.Lighting");
                        return "motorola";
                    }
                    catch (Throwable t4) {
                        try {
                            Class.forName("com.motorola.multimedia.FunLight");
                            return "motorola";
                        }
                        catch (Throwable t5) {
                            // The key-name probes for 21 and -20 run only if the probe before them
                            // throws. A name without SOFT falls straight through to the class
                            // probes below.
                            try {
                                String buf = canvas.getKeyName(-21).toUpperCase();
                                if (buf.indexOf("SOFT") >= 0) {
                                    return "motorola";
                                }
                            }
                            catch (Throwable t6) {
                                try {
                                    String buf = canvas.getKeyName(21).toUpperCase();
                                    if (buf.indexOf("SOFT") >= 0) {
                                        return "motorola";
                                    }
                                }
                                catch (Throwable t7) {
                                    try {
                                        String buf = canvas.getKeyName(-20).toUpperCase();
                                        if (buf.indexOf("SOFT") >= 0) {
                                            return "motorola";
                                        }
                                    }
                                    catch (Throwable t9) {
                                    }
                                }
                            }
                            try {
                                Class.forName("com.siemens.mp.io.File");
                                return "siemens";
                            }
                            catch (Throwable t10) {
                                try {
                                    Class.forName("mmpp.media.MediaPlayer");
                                    return "LG";
                                }
                                catch (Throwable t11) {
                                    try {
                                        Class.forName("mmpp.phone.Phone");
                                        return "LG";
                                    }
                                    catch (Throwable t12) {
                                        try {
                                            Class.forName("mmpp.lang.MathFP");
                                            return "LG";
                                        }
                                        catch (Throwable t13) {
                                            try {
                                                Class.forName("mmpp.media.BackLight");
                                                return "LG";
                                            }
                                            catch (Throwable t14) {
                                                // "NA" makes both soft-key detectors scan a wide
                                                // range of key codes.
                                                return "NA";
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For some tags the left soft key is a fixed code; for others it comes from key names. Returns
     * 0 when no name matches, or when any Throwable escapes, such as a null name from getKeyName.
     */
    private int detectLeftSoftKey() {
        try {
            int keyCode = 0;
            String kn;
            String kn1;
            String kn2;
            // Names that fail with IllegalArgumentException are left empty so they match nothing.
            // All three names are tried for SOFT with "1" before any is tried for SOFT with LEFT.
            // So if -21 is named "SOFT2" and 21 is named "SOFT1", the result is 21.
            if (platform.equals("motorola")) {
                kn1 = "";
                try {
                    kn1 = canvas.getKeyName(-21).toUpperCase();
                } catch (IllegalArgumentException e) {
                }
                kn2 = "";
                try {
                    kn2 = canvas.getKeyName(21).toUpperCase();
                } catch (IllegalArgumentException e) {
                }
                kn = "";
                try {
                    kn = canvas.getKeyName(-20).toUpperCase();
                } catch (IllegalArgumentException e) {
                }
                if (kn1.indexOf("SOFT") >= 0 && kn1.indexOf("1") >= 0) {
                    return -21;
                }
                if (kn2.indexOf("SOFT") >= 0 && kn2.indexOf("1") >= 0) {
                    return 21;
                }
                if (kn.indexOf("SOFT") >= 0 && kn.indexOf("1") >= 0) {
                    return -20;
                }
                if (kn1.indexOf("SOFT") >= 0 && kn1.indexOf("LEFT") >= 0) {
                    return -21;
                }
                if (kn2.indexOf("SOFT") >= 0 && kn2.indexOf("LEFT") >= 0) {
                    return 21;
                }
                if (kn.indexOf("SOFT") >= 0 && kn.indexOf("LEFT") >= 0) {
                    return -20;
                }
            } else if (platform.equals("nokia")) {
                // Tags with a fixed code return it without asking for any key name.
                return -6;
            } else if (platform.equals("samsung")) {
                return -6;
            } else if (platform.equals("siemens")) {
                kn = canvas.getKeyName(-1).toUpperCase();
                if (kn.indexOf("SOFT") >= 0) {
                    if (kn.indexOf("1") >= 0) {
                        return -1;
                    }
                    if (kn.indexOf("LEFT") >= 0) {
                        return -1;
                    }
                }
            } else if (platform.equals("SE")) {
                return -6;
            } else if (platform.equals("NA")) {
                // Scans from -125 up to 125, skipping 0, and returns the first code whose
                // uppercased name contains SOFT together with either "1" or LEFT. Negative codes
                // come first, so if both -6 and 6 qualify, -6 wins.
                for (int i = -125; i <= 125; i++) {
                    if (i == 0) {
                        continue;
                    }
                    try {
                        kn = canvas.getKeyName(i).toUpperCase();
                    } catch (IllegalArgumentException e) {
                        continue;
                    }
                    if (kn.indexOf("SOFT") >= 0) {
                        if (kn.indexOf("1") >= 0) {
                            return i;
                        }
                        if (kn.indexOf("LEFT") >= 0) {
                            return i;
                        }
                    }
                }
            }
            // Reached when no branch returned, giving 0.
            return keyCode;
        }
        catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Mirrors detectLeftSoftKey, matching "2" or RIGHT in place of "1" or LEFT. Each branch
     * returns the code written in it.
     */
    private int detectRightSoftKey() {
        try {
            int keyCode = 0;
            String kn;
            String kn1;
            String kn2;
            if (platform.equals("motorola")) {
                kn1 = "";
                try {
                    kn1 = canvas.getKeyName(21).toUpperCase();
                } catch (IllegalArgumentException e) {
                }
                kn2 = "";
                try {
                    kn2 = canvas.getKeyName(-22).toUpperCase();
                } catch (IllegalArgumentException e) {
                }
                kn = "";
                try {
                    kn = canvas.getKeyName(22).toUpperCase();
                } catch (IllegalArgumentException e) {
                }
                // The "2" checks on all three names come before any RIGHT check, so a numbered
                // name outranks a LEFT/RIGHT wording.
                if (kn2.indexOf("SOFT") >= 0 && kn2.indexOf("2") >= 0) {
                    return -22;
                }
                if (kn1.indexOf("SOFT") >= 0 && kn1.indexOf("2") >= 0) {
                    return -22;
                }
                if (kn.indexOf("SOFT") >= 0 && kn.indexOf("2") >= 0) {
                    return 22;
                }
                if (kn2.indexOf("SOFT") >= 0 && kn2.indexOf("RIGHT") >= 0) {
                    return -21;
                }
                if (kn1.indexOf("SOFT") >= 0 && kn1.indexOf("RIGHT") >= 0) {
                    return 22;
                }
                if (kn.indexOf("SOFT") >= 0 && kn.indexOf("RIGHT") >= 0) {
                    return -22;
                }
            } else if (platform.equals("nokia")) {
                return -7;
            } else if (platform.equals("samsung")) {
                return -7;
            } else if (platform.equals("siemens")) {
                kn = canvas.getKeyName(-4).toUpperCase();
                if (kn.indexOf("SOFT") >= 0) {
                    if (kn.indexOf("4") >= 0) {
                        return -4;
                    }
                    if (kn.indexOf("RIGHT") >= 0) {
                        return -4;
                    }
                }
            } else if (platform.equals("SE")) {
                return -7;
            } else if (platform.equals("NA")) {
                for (int i = -125; i <= 125; i++) {
                    if (i == 0) {
                        continue;
                    }
                    try {
                        kn = canvas.getKeyName(i).toUpperCase();
                    } catch (IllegalArgumentException e) {
                        continue;
                    }
                    // The wide scan also accepts "4". A key named "SOFT 4" with no "2" still
                    // matches on that digit.
                    if (kn.indexOf("SOFT") >= 0) {
                        if (kn.indexOf("2") >= 0) {
                            return i;
                        }
                        if (kn.indexOf("4") >= 0) {
                            return i;
                        }
                        if (kn.indexOf("RIGHT") >= 0) {
                            return i;
                        }
                    }
                }
            }
            return keyCode;
        }
        catch (Throwable t) {
            return 0;
        }
    }

    /**
     * For some tags, the code counts only if its name contains SOFT; one tag gets a fixed -10;
     * everything else, including exceptions, gives 0.
     */
    private int detectSelectKey() {
        try {
            if (platform.equals("motorola")) {
                String buf = canvas.getKeyName(-23).toUpperCase();
                if (buf.indexOf("SOFT") >= 0) return -23;
            } else if (platform.equals("nokia")) {
                String buf = canvas.getKeyName(-5).toUpperCase();
                if (buf.indexOf("SOFT") >= 0) return -5;
            } else if (platform.equals("samsung")) {
                return 0;
            } else if (platform.equals("siemens")) {
                return 0;
            } else if (platform.equals("SE")) {
                return -10;
            }
        }
        catch (Throwable t) {
        }
        return 0;
    }

    /**
     * Returns -8 for two tags whatever the name check finds, -8 for one tag only when the name
     * contains CLEAR, and 0 for the rest.
     */
    private int detectClearKey() {
        try {
            if (platform.equals("motorola")) {
                return 0;
            } else if (platform.equals("nokia")) {
                String buf = canvas.getKeyName(-8).toUpperCase();
                if (buf.indexOf("CLEAR") >= 0) return -8;
                // The CLEAR check above makes no difference here, because both paths return -8.
                return -8;
            } else if (platform.equals("samsung")) {
                String buf = canvas.getKeyName(-8).toUpperCase();
                if (buf.indexOf("CLEAR") >= 0) return -8;
                return 0;
            } else if (platform.equals("siemens")) {
                return 0;
            } else if (platform.equals("SE")) {
                String buf = canvas.getKeyName(-8).toUpperCase();
                if (buf.indexOf("CLEAR") >= 0) return -8;
                if (buf.indexOf("C") >= 0) return -8;
                return -8;
            } else {
                return 0;
            }
        }
        catch (Throwable t) {
        }
        // Reached only when a probe throws. For example, if getKeyName(-8) throws for the tag that
        // needs CLEAR, the result is -8 rather than 0.
        return -8;
    }

    /**
     * Only one tag gets an extra key, -11; every other tag, including "NA", gets 0.
     */
    private int detectExtraKey() {
        try {
            if (platform.equals("motorola")) {
            } else if (platform.equals("nokia")) {
            } else if (platform.equals("samsung")) {
            } else if (platform.equals("siemens")) {
            } else if (platform.equals("SE")) {
                return -11;
            }
        }
        catch (Throwable t) {
        }
        return 0;
    }

    public final String getPlatform() {
        return platform;
    }

    /**
     * Always returns the instance built at class initialization; nothing creates another.
     */
    public static PlatformKeys getInstance() {
        return instance;
    }
}
