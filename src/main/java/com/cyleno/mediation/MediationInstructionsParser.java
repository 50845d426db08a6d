/*
 * Interprets a small line-based script that builds ad provider objects and returns one of them.
 * parseInstructions checks the start and end marker lines, then walks the lines in order: blank
 * and comment lines are skipped, each let line binds a name in memory to the value of an
 * expression, and the first return line evaluates its expression and ends the run. evaluateRvalue
 * handles three expression forms: building a class through reflection and calling its init with
 * evaluated arguments, reading a variable bound earlier, or taking the text as a literal string.
 * memory and lineNum are instance state shared by both methods and reset at the start of each
 * parse.
 */
package com.cyleno.mediation;

import com.cyleno.common.android.Log;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/*
  A rudimentary interpreter for mediation instructions.
  TODO: this code will need security review.
 */
public class MediationInstructionsParser {
    private static final String TAG = MediationInstructionsParser.class.getSimpleName();
    /**
     * Required prefix of the first line; since that line also starts with '#', the loop below
     * skips it as a comment.
     */
    static final String MAGIC = "#/mi/";
    /**
     * With DOTALL the '.+' spans line breaks, so this matches text that starts with the marker,
     * has at least one character after it and ends with the end marker plus optional trailing
     * whitespace.
     */
    static final Pattern VERIFIER = Pattern.compile("^#\\/mi\\/.+#\\/end\\s*", Pattern.DOTALL);
    /**
     * Required content of the last line after trimming; it also starts with '#', so it is skipped
     * as a comment if the loop reaches it.
     */
    private static final String END_MAGIC = "#/end";

    /**
     * 1-based number of the line being interpreted, read by evaluateRvalue when it reports errors.
     */
    private int lineNum;

    /**
     * Variables bound by let lines; replaced with a fresh map on every parseInstructions call, and
     * a repeated let with the same name overwrites the earlier value.
     */
    private HashMap<String, Object> memory;

    /**
     * Maps short class names usable after 'new' to fully qualified names; a name missing here is
     * passed to Class.forName unchanged, so fully qualified names also work.
     */
    private static HashMap<String, String> imports = new HashMap<String, String>();
    static {
        imports.put("AdmobInterstitialProvider", "com.cyleno.providers.admob.AdmobInterstitialProvider");
        imports.put("FacebookInterstitialProvider", "com.cyleno.providers.facebook.FacebookInterstitialProvider");
        imports.put("FacebookBannerProvider", "com.cyleno.providers.facebook.FacebookBannerProvider");
        imports.put("AmazonInterstitialProvider", "com.cyleno.providers.amazon.AmazonInterstitialProvider");
        imports.put("AmazonBannerProvider", "com.cyleno.providers.amazon.AmazonBannerProvider");
        imports.put("AppbrainInterstitialProvider", "com.cyleno.providers.appbrain.AppbrainInterstitialProvider");
        imports.put("ScoompaFullScreenInterstitialProvider", "com.cyleno.providers.scoompa.ScoompaFullScreenInterstitialProvider");
        imports.put("ScoompaOfferwallInterstitialProvider", "com.cyleno.providers.scoompa.ScoompaOfferwallInterstitialProvider");
        imports.put("InterstitialDisplayRateLimiter", "com.cyleno.mediation.logic.InterstitialDisplayRateLimiter");
        imports.put("InterstitialConcurrentWaterfall", "com.cyleno.mediation.logic.InterstitialConcurrentWaterfall");
        imports.put("InterstitialWaterfall", "com.cyleno.mediation.logic.InterstitialWaterfall");
        imports.put("InterstitialTrafficSplitter", "com.cyleno.mediation.logic.InterstitialTrafficSplitter");
        imports.put("MoPubInterstitialProvider", "com.cyleno.providers.mopub.MoPubInterstitialProvider");
        imports.put("InterstitialIncludeCountries", "com.cyleno.mediation.logic.InterstitialIncludeCountries");
        imports.put("MoPubBannerProvider", "com.cyleno.providers.mopub.MoPubBannerProvider");
        imports.put("BannerWaterfall", "com.cyleno.mediation.logic.BannerWaterfall");
        imports.put("AdmobBannerProvider", "com.cyleno.providers.admob.AdmobBannerProvider");
        imports.put("InterstitialMaxFill", "com.cyleno.mediation.logic.InterstitialMaxFill");
        imports.put("BannerTrafficSplitter", "com.cyleno.mediation.logic.BannerTrafficSplitter");
        imports.put("BannerDisplayRateLimiter", "com.cyleno.mediation.logic.BannerDisplayRateLimiter");
        imports.put("BannerIncludeCountries", "com.cyleno.mediation.logic.BannerIncludeCountries");
        imports.put("BannerMaxFill", "com.cyleno.mediation.logic.BannerMaxFill");
        imports.put("InterstitialDisplayPercent", "com.cyleno.mediation.logic.InterstitialDisplayPercent");
        imports.put("BannerDisplayPercent", "com.cyleno.mediation.logic.BannerDisplayPercent");
        imports.put("TestInterstitialProvider", "com.cyleno.mediation.TestInterstitialProvider");
        imports.put("TestBannerProvider", "com.cyleno.mediation.TestBannerProvider");
        imports.put("InMobiInterstitialProvider", "com.cyleno.providers.inmobi.InMobiInterstitialProvider");
    }

    /**
     * memory stays null until parseInstructions has run, and unmodifiableMap throws on null, so
     * call this only after a parse.
     */
    public Map<String, Object> getMemory() {
        return Collections.unmodifiableMap(memory);
    }

    Object parseInstructions(String code) throws MediationInstructionsSyntaxException {
        memory = new HashMap<>();
        String[] lines = code.split("\\r?\\n"); //TODO: encoding?
        // At least three lines are needed: the start marker, one instruction and the end marker.
        if (lines.length < 3) {
            Log.e("Bad instructions file, has only " + lines.length + " lines, it's too short, man.");
            throw new MediationInstructionsSyntaxException("Not a Mediation instructions file.", true);
        }

        if (!lines[0].startsWith(MAGIC)) {
            Log.e("Bad instructions file, can't find magic");
            throw new MediationInstructionsSyntaxException("Not a Mediation instructions file.", true);
        }

        if (!lines[lines.length-1].trim().equals(END_MAGIC)) {
            Log.e("Bad instructions file, can't find magic at end of file");
            throw new MediationInstructionsSyntaxException("No magic at end of file, line: " + (lines.length-1), true);
        }

        lineNum = 0;
        for (String line : lines) {
            line = line.trim();
            lineNum++;
            if (line.isEmpty()) {
                continue; //a blank line.
            }
            // The start and end marker lines both begin with '#', so this test skips them too.
            if (line.startsWith("//") || line.startsWith("#")) {
                continue; //comment.
            }

            // Example: 'let w = new BannerWaterfall($a,$b)' leaves ' w = new
            // BannerWaterfall($a,$b)', which splits on '=' into a name and an expression; an
            // expression containing '=' gives more than two parts and is rejected.
            if (line.startsWith("let")) {
                String buffer = line.substring("let".length());
                String[] split = buffer.split("=");
                if (split.length != 2) {
                    throw new MediationInstructionsSyntaxException("expected id=rval, got: " + buffer, lineNum);
                }
                String var = split[0].trim();
                Object value = evaluateRvalue(split[1].trim());
                memory.put(var, value);
                continue;
            }

            // The first return ends the run at once, so lines after it are never interpreted.
            if (line.startsWith("return")) {
                return evaluateRvalue(line.substring("return".length()));
            }

            throw new MediationInstructionsSyntaxException("Unknown instruction: " + line, lineNum);

        }

        // Reached only when no return line exists; lineNum then holds the total line count.
        throw new MediationInstructionsSyntaxException("No 'return' instruction found.", lineNum);
    }

    private Object evaluateRvalue(String code) throws MediationInstructionsSyntaxException {
        Object value;
        String s = code.trim();

        // Splitting on '(' must give exactly two parts, so a nested call such as 'new A(new B(x))'
        // is rejected; build B with a let and pass it as a variable. The class name is not
        // trimmed, so 'new A (x)' looks up 'A ' and misses the import table.
        if (s.startsWith("new")) {
            String[] split = s.substring("new".length()).trim().split("\\(");
            if (split.length != 2) {
                throw new MediationInstructionsSyntaxException("Expected '('", lineNum);
            }
            String className = split[0];
            if (imports.containsKey(className)) {
                className = imports.get(className);
            }
            // Every ')' is removed before splitting on commas. With empty parentheses the list is
            // empty and split yields one empty string, so init receives a single '' argument.
            String argsList = split[1].replaceAll("\\)", ""); //TODO: make it not so brittle.

            String[] stringArgs = argsList.split(",");
            Object[] args = new Object[stringArgs.length];
            for (int i=0; i<args.length; i++) {
                // Arguments are evaluated by recursion, so each may be a variable or a literal.
                args[i] = evaluateRvalue(stringArgs[i]);
            }

            try {
                Log.d("instantiating class: " + className);
                // Loads the class without running static initializers, using this class's loader,
                // and requires it to implement AdProvider.
                Class<?> clazz = Class.forName(className, false, MediationInstructionsParser.class.getClassLoader());
                if (!AdProvider.class.isAssignableFrom(clazz)) {
                    // Thrown inside the try, so the catch below rewraps it as a 'Could not load
                    // class' error.
                    throw new MediationInstructionsSyntaxException("Not an ad provider: " + className, lineNum);
                }
                // Needs an accessible no-argument constructor; all configuration happens in init.
                value = clazz.newInstance(); //TODO: handle or catch exceptions better

                Log.d("calling init(" + argsList + ")");

                Method initialize = clazz.getMethod("init", new Class[]{Object[].class});
                // The argument array is wrapped in another array so that reflection passes it as
                // init's single Object[] parameter rather than spreading it.
                initialize.invoke(value, new Object[]{args});

            } catch (Throwable e) {
                Log.e("error: ", e);
                throw new MediationInstructionsSyntaxException("Could not load class: " + className + " reason: " + e.getMessage(), e, lineNum);
            }
        } else if (s.startsWith("$")) {
            String var = s.substring(1);
            // Stored values are never null (each is an instance or a string), so null here means
            // the name was never bound.
            value = memory.get(var);
            if (value == null) {
                throw new MediationInstructionsSyntaxException("Variable " + var + " used, but not defined.", lineNum);
            }
        } else {
            // Anything else is a literal string; numbers stay strings and each provider's init
            // parses them itself.
            value = s.trim();
        }

        return value;
    }

}
