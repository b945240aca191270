package com.garratec.oxicare.utils.file.encrypt;

/** 加密密钥 */
public class DESKeySpecConst {

    /**
     * 密钥
     * 至少8字节，DES 只使用前8字节
     *
     * */
    public static final String KEY_SPEC = "PLACEHOLDER_DES_KEY";

}
