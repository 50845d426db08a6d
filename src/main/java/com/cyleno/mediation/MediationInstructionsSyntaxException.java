/*
 * Checked exception for malformed instruction scripts, tagging the message either with a line
 * number or with a marker-validation prefix.
 */
package com.cyleno.mediation;

@SuppressWarnings("WeakerAccess")
public class MediationInstructionsSyntaxException  extends Exception {
    private int lineNumber;
    private boolean isErrorNoMagic;

    public MediationInstructionsSyntaxException(String message, Throwable t, int lineNumber) {
        super("Line: " + lineNumber + " " + message, t);
        this.lineNumber = lineNumber;
    }

    public MediationInstructionsSyntaxException(String message, int lineNumber) {
        super("Line: " + lineNumber + " " + message);
        this.lineNumber = lineNumber;
    }

    /**
     * Used for start or end marker failures; lineNumber stays 0 here, while the other constructors
     * leave isErrorNoMagic false.
     */
    public MediationInstructionsSyntaxException(String message, boolean isErrorNoMagic) {
        super("Error validating magic: " + message);
        this.isErrorNoMagic = isErrorNoMagic;
    }

    public boolean isErrorNoMagic() {
        return isErrorNoMagic;
    }

    public int getLineNumber() {
        return lineNumber;
    }
}
