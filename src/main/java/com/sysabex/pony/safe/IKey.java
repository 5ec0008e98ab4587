/*
 * Supplies the secret that TokenUtil appends to the text before hashing it.
 */
package com.sysabex.pony.safe;

/**
 * 密钥接口
 */
public interface IKey {
    public String getKey();
}
