/*
 * A Java facade over a native session loaded from a library at class initialization. The
 * constructor creates the session and keeps its int handle. Every public method except
 * getSessionHandle forwards that handle, plus its own arguments unchanged, to one private native
 * method and returns that method's result as is. So the instance must be constructed before any
 * other call, and release ends the native session.
 */
package com.sa.isecurity.plugin;

@SuppressWarnings("all")
public class SAKbdJniLib {
    /**
     * Holds what createNativeSession returned and goes as the first argument of every native call;
     * it reads -1 only until that call returns.
     */
    public int sessionHandle = -1;
    /**
     * Stored as passed, after the native session already exists.
     */
    public String label = null;

    // initialize static part of the java class
    static {
        // Runs once per class load; if the library cannot be found, loadLibrary throws
        // UnsatisfiedLinkError and the class fails to initialize.
        System.loadLibrary("iSecurityPAB");
    }

    public SAKbdJniLib(String label) {
        // The session is created before the label is stored, so the native side receives the label
        // directly.
        this.sessionHandle = createNativeSession(label);
        this.label = label;
    }

    public void release() {
        // Destroys the native session; sessionHandle keeps its value, so later calls still pass
        // the same handle.
        destroyNativeSession(this.sessionHandle);
    }

    /**
     * Forwards a surface-created event for this session, with no arguments of its own.
     */
    public void onSurfaceCreated() {
        setNativeSurfaceCreated(this.sessionHandle);
    }

    public void onDrawFrame() {
        setNativeDrawFrame(this.sessionHandle);
    }

    /**
     * Width, height and density reach the native side exactly as given; no scaling happens here.
     */
    public void onSurfaceChanged(int width, int height, int density) {
        setNativeSurfaceChanged(this.sessionHandle, width, height, density);
    }

    /**
     * Returns the native int for this touch; action and coordinates are not filtered here.
     */
    public int onTouch(int action, float x, float y) {
        return setNativeTouchPos(this.sessionHandle, action, x, y);
    }

    /**
     * The App* setters and the plain setters each cover modulus, DER and blob formats through
     * separate native calls, each returning the native boolean.
     */
    public boolean setAppModulus(String value) {
        return setNativePublicKeyAppModulus(this.sessionHandle, value);
    }

    public boolean setAppDer(String value) {
        return setNativePublicKeyAppDER(this.sessionHandle, value);
    }

    public boolean setAppBlob(String value) {
        return setNativePublicKeyAppBlob(this.sessionHandle, value);
    }

    /**
     * These three plain-key setters mirror the App* ones, with their own native calls.
     */
    public boolean setModulus(String value) {
        return setNativePublicKeyModulus(this.sessionHandle, value);
    }

    public boolean setDer(String value) {
        return setNativePublicKeyDER(this.sessionHandle, value);
    }

    public boolean setBlob(String value) {
        return setNativePublicKeyBlob(this.sessionHandle, value);
    }

    /**
     * Accepts, min length and max length are pushed to the native session one at a time; nothing
     * here checks that min is at most max.
     */
    public void setAccepts(String value) {
        setNativeAccepts(this.sessionHandle, value);
    }

    public void setMinLength(short value) {
        setNativeMinLength(this.sessionHandle, value);
    }

    public void setMaxLength(short value) {
        setNativeMaxLength(this.sessionHandle, value);
    }

    /**
     * Random and vibrator flags go to the native side as plain booleans.
     */
    public void setRandom(boolean value) {
        setNativeKbdRandom(this.sessionHandle, value);
    }

    public void setVibrator(boolean value) {
        setNativeKbdVibrator(this.sessionHandle, value);
    }

    /**
     * Length is a short from native code, read separately from the content itself.
     */
    public short getContentLength() {
        return getNativeContentLen(this.sessionHandle);
    }

    /**
     * The verification seed is passed through unchanged; the returned string comes straight from
     * the native side.
     */
    public String getContent(String verificationSeed) {
        return getNativeContent(this.sessionHandle, verificationSeed);
    }

    public String getPinContent(String verificationSeed) {
        return getNativePinContent(this.sessionHandle, verificationSeed);
    }

    /**
     * Returns the native int result of clearing the plaintext.
     */
    public int clearPlaintext() {
        return clearNativePlaintext(this.sessionHandle);
    }

    public char getDegree() {
        return getNativeDegree(this.sessionHandle);
    }

    public long getVersion() {
        return getNativeVersion(this.sessionHandle);
    }

    /**
     * The only public method that does not call native code; it returns the stored handle.
     */
    public int getSessionHandle() {
        return this.sessionHandle;
    }

    public short getVerify() {
        return getNativeVerify(this.sessionHandle);
    }

    /**
     * Takes an int, while the keyboard type, style and mode setters below take short.
     */
    public void setContentType(int value) {
        setNativeContentType(this.sessionHandle, value);
    }

    public void setSoftkbdType(short value) {
        setNativeKbdType(this.sessionHandle, value);
    }

    /**
     * setSoftkbdStype forwards to setNativeKbdStyle.
     */
    public void setSoftkbdStype(short value) {
        setNativeKbdStyle(this.sessionHandle, value);
    }

    public void setSoftkbdMode(short value) {
        setNativeKbdMode(this.sessionHandle, value);
    }

    public String getLastError() {
        return getNativeLastError(this.sessionHandle);
    }

    /**
     * The byte array is handed to the native call as the same reference.
     */
    public void setChallengeCode(byte[] bytes) {
        setNativeChallengeCode(this.sessionHandle, bytes);
    }

    public void setKbdFactor(String value) {
        setNativeKbdFactor(this.sessionHandle, value);
    }

    /**
     * Returns the native byte array as is; this wrapper neither caches nor clears it.
     */
    public byte[] getEncryptedPinCode() {
        return getNativeEncryptedPinCode(this.sessionHandle);
    }

    public void setMode(short value) {
        setNativeMode(this.sessionHandle, value);
    }

    public void setAlgorithmCode(String value) {
        setNativeAlgorithmCode(this.sessionHandle, value);
    }

    public void setHashRandom(String value) {
        setNativeHashRandom(this.sessionHandle, value);
    }

    public void setDictionaryFilter(String value) {
        setNativeDictionaryFilter(this.sessionHandle, value);
    }

    /**
     * Returns the native string for this session with no parsing.
     */
    public String getMeasureValue() {
        return getNativeMeasureValue(this.sessionHandle);
    }

    /**
     * JNI binds each native method by package, class and method name, so renaming any of them
     * breaks the link unless the library registers them explicitly.
     */
    private native int createNativeSession(String label);

    private native void destroyNativeSession(int sessionHandle);

    private native void setNativeSurfaceCreated(int sessionHandle);

    private native void setNativeSurfacePopCreated(int sessionHandle);

    private native void setNativeDrawFrame(int sessionHandle);

    private native void setNativeDrawPopFrame(int sessionHandle);

    private native void setNativeSurfaceChanged(int sessionHandle, int width,
                                                int height, int density);

    private native void setNativeSurfacePopChanged(int sessionHandle,
                                                   int width, int height);

    private native int setNativeTouchPos(int sessionHandle, int action,
                                         float x, float y);

    private native boolean setNativePublicKeyAppModulus(int sessionHandle,
                                                        String value);

    private native boolean setNativePublicKeyAppDER(int sessionHandle,
                                                    String value);

    private native boolean setNativePublicKeyAppBlob(int sessionHandle,
                                                     String value);

    private native boolean setNativePublicKeyModulus(int sessionHandle,
                                                     String value);

    private native boolean setNativePublicKeyDER(int sessionHandle, String value);

    private native boolean setNativePublicKeyBlob(int sessionHandle, String value);

    private native void setNativeChallengeCode(int sessionHandle, byte[] bytes);

    private native void setNativeDictionaryFilter(int sessionHandle, String value);

    private native void setNativeAlgorithmCode(int sessionHandle, String value);

    private native void setNativeHashRandom(int sessionHandle, String value);

    private native void setNativeKbdFactor(int sessionHandle, String value);

    private native void setNativeMode(int sessionHandle, short value);

    private native void setNativeMaxLength(int sessionHandle, short value);

    private native void setNativeMinLength(int sessionHandle, short value);

    private native void setNativeAccepts(int sessionHandle, String value);

    private native void setNativeKbdType(int sessionHandle, short value);

    private native void setNativeKbdStyle(int sessionHandle, short value);

    private native void setNativeKbdMode(int sessionHandle, short value);

    private native void setNativeKbdRandom(int sessionHandle, boolean value);

    private native void setNativeKbdVibrator(int sessionHandle, boolean value);

    private native char getNativeDegree(int sessionHandle);

    private native short getNativeVerify(int sessionHandle);

    private native int clearNativePlaintext(int sessionHandle);

    private native String getNativeLastError(int sessionHandle);

    private native void setNativeContentType(int sessionHandle, int value);

    private native byte[] getNativeEncryptedPinCode(int sessionHandle);

    /**
     * Both content getters take a verification seed; getNativeContentLen returns a short.
     */
    private native String getNativeContent(int sessionHandle,
                                           String verificationSeed);

    private native String getNativePinContent(int sessionHandle,
                                              String verificationSeed);

    private native long getNativeVersion(int sessionHandle);

    private native short getNativeContentLen(int sessionHandle);

    private native String getNativeMeasureValue(int sessionHandle);
}
