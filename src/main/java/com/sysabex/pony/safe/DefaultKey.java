/*
 * Implements IKey by returning one fixed string literal as the signing key.
 */
package com.sysabex.pony.safe;

/**
 * default key
 */
public class DefaultKey implements IKey {

    @Override
    public String getKey() {
        return "YOUR_SIGN_KEY";
    }

}
