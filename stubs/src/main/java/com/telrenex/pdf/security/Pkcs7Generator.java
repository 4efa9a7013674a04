// Replacement of the maker's PDF signing library (not served): builds the CMS signed attributes (what the hub signs)
// for a content hash, with BouncyCastle. The kit calls it with no key, certificates or CRLs (the hub signs) and writes
// the object with Kryo, so it keeps no state.
package com.telrenex.pdf.security;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

public class Pkcs7Generator {
	public Pkcs7Generator(PrivateKey privateKey, Certificate[] certs, CRL[] crls) {
	}

	/**
	 * CMS signed attributes (contentType = data, messageDigest = contentHash, signingTime = 현재) 의
	 * DER 인코딩(SET). 서명 대상이 되는 바이트이다.
	 */
	public byte[] getPkcs7AuthAttr(byte[] contentHash, String hashAlg) throws IOException {
		ASN1EncodableVector attrs = new ASN1EncodableVector();
		attrs.add(new Attribute(CMSAttributes.contentType, new DERSet(PKCSObjectIdentifiers.data)));
		attrs.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(contentHash))));
		attrs.add(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(new Date()))));
		return new DERSet(attrs).getEncoded(ASN1Encoding.DER);
	}
}
