package com.fs.bean.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for the framework's AccessorBean: who is calling, by key and user.
 */
public class AccessorBean implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String fsKey;
	private String fsUser;

	public String getFsKey() {
		return fsKey;
	}

	public void setFsKey(String fsKey) {
		this.fsKey = fsKey;
	}

	public String getFsUser() {
		return fsUser;
	}

	public void setFsUser(String fsUser) {
		this.fsUser = fsUser;
	}

	/**
	 * Takes over the fields of another accessor.
	 */
	public void wrap(AccessorBean accessor) {
		this.fsKey = accessor.fsKey;
		this.fsUser = accessor.fsUser;
	}

	/**
	 * Reads the fsKey and fsUser elements of the XML; a missing element leaves its field as it was.
	 */
	public void loadXML(String xml) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml)));
		NodeList keys = doc.getElementsByTagName("fsKey");
		if (keys.getLength() > 0) {
			this.fsKey = keys.item(0).getTextContent();
		}
		NodeList users = doc.getElementsByTagName("fsUser");
		if (users.getLength() > 0) {
			this.fsUser = users.item(0).getTextContent();
		}
	}

}
