/*
 * Holds an RSA public key as two strings, and toString prints both on one line, for example
 * "RSAPublicKey [modulus=ab, publicExponent=3]".
 */
package cn.dy.base.system.domain;

import java.io.Serializable;

/**
 * RSA公钥（十六进制的模数与公钥指数）
 */
public class RSAPublicKey implements Serializable {
	private static final long serialVersionUID = 1L;
	private String modulus;
	private String publicExponent;

	public String getModulus() {
		return modulus;
	}

	public void setModulus(String modulus) {
		this.modulus = modulus;
	}

	public String getPublicExponent() {
		return publicExponent;
	}

	public void setPublicExponent(String publicExponent) {
		this.publicExponent = publicExponent;
	}

	@Override
	public String toString() {
		return "RSAPublicKey [modulus=" + modulus + ", publicExponent=" + publicExponent + "]";
	}
}
