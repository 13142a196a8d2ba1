/*
 * Reports this module's change log and current revision string, and main prints both to standard
 * output.
 */
package com.fs.dev.rest;

import com.fs.interfaces.VersionDefinitionInterface;

public class Version implements VersionDefinitionInterface {

	public static void main(String[] args) {
		Version v = new Version();
		System.out.println(v.fetchDefinition());
		System.out.println(v.fetchVersion());
	}

	public Version() {
		super();
	}

	@Override
	public String fetchDefinition() {
		// Each appended entry is one tag and description per line, after a class prefix from
		// Class.toString such as "class com.fs.dev.rest.Version".
		StringBuffer buffer = new StringBuffer();
		buffer.append(Version.class + "\n");
		buffer.append("FS-20170622-142400 : Initial version definition.\n");
		buffer.append("FS-20170703-145000 : New SIGNIN class supported.\n");
		buffer.append("FS-20170731-115500 : RestManager & RestHandler support sub program id.\n");
		buffer.append("FS-20170920-170700 : Allow CORS.\n");
		buffer.append("\t- add com.fs.dev.rest.filter.CORSFilter.\n");
		buffer.append("FS-20180221-110500 : RestManager & RestHandler verify DISPATCH_PAGE_SUB_CONTROL=true to dispatch page directly.\n");

		return buffer.toString();
	}

	@Override
	public String fetchVersion() {
		// The revision tag returned here is the same tag as the last entry appended in
		// fetchDefinition.
		return Version.class + "=$Revision: FS-20180221-110500 $\n";
	}

}
