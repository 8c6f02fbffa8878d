package cn.com.talvevo.mctk.cert.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * The authority's answer to a certificate request: one response per certificate type issued.
 */
public class CertReturnResult extends ApplyResult {

	private List<CertResponse> array = new ArrayList<CertResponse>();

	public List<CertResponse> getArray() {
		return array;
	}

	public void setArray(List<CertResponse> array) {
		this.array = array;
	}
}
