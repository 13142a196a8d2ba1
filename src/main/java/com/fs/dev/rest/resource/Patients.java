/*
 * Serves patient records as JSON from a fixed in-memory list, looked up either by HN or by citizen
 * id. Each lookup first sets CORS headers through the inherited helper, then scans the list in
 * order and returns the first match's toJSONString, or a Status 1 "Record not found" object when
 * nothing matches.
 */
package com.fs.dev.rest.resource;

import com.fs.dev.strok.service.Patient;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

@Path("Patients")
public class Patients extends RestManager {

	/**
	 * Filled in the constructor, so every instance of this resource holds its own copy of the six
	 * sample records.
	 */
	List<Patient> patlist = new ArrayList<Patient>();

	public Patients() {
		super();

		// Several later sample records reuse one value across many fields, so a string such as
		// 00000003 matches in both the HN and the citizen id lookup.
		patlist.add(
				new Patient("00000001", "1234567890123", "1111111111", null, "สมชาย", "ครับ", "ชาย", "25320101", "ไทย"));
		patlist.add(
				new Patient("00000002", "1234567890000", "1111111112", null, "สมชาย", "ครับ", "ชาย", "24320101", "ไทย"));
		patlist.add(new Patient("00000003", "00000003", "00000003", null, "00000003", "00000003", "หญิง", "25320101",
				"ไทย"));
		patlist.add(new Patient("00000004", "00000004", "00000004", null, "00000004", "00000004", "หญิง", "25320101",
				"ไทย"));
		patlist.add(new Patient("00000005", "00000005", "00000005", null, "00000005", "00000005", "หญิง", "25320101",
				"ไทย"));
		patlist.add(
				new Patient("77112233", "1123445567889", "123456789", null, "test", "test", "ชาย", "25320101", "ไทย"));
	}

	@GET
	@Path("/hn/{pid}/{subpid}")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public String doGetHN(@PathParam("pid") String pid, @PathParam("subpid") String subpid,
			@Context HttpServletRequest request, @Context HttpServletResponse response) {
		allowCrossOriginResourceSharing(response);
		response.setContentType("text/html; charset=UTF-8");
		// Linear scan with exact, case-sensitive equals; e.g. pid 77112233 returns the last
		// record, while any value not in the list falls through to the not-found object.
		for (Patient p : patlist) {
			if (p.getHN().equals(pid)) {
				return p.toJSONString();
			}
		}
		StringBuilder buf = new StringBuilder();
		buf.append("{\"Status\": 1,");
		buf.append("\"StatusDescription\": \"Record not found\"");
		buf.append("}");
		return buf.toString();
	}

	@GET
	@Path("/pid/{pid}/{subpid}")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public String doGetPid(@PathParam("pid") String pid, @PathParam("subpid") String subpid,
			@Context HttpServletRequest request, @Context HttpServletResponse response) {
		allowCrossOriginResourceSharing(response);
		response.setContentType("text/html; charset=UTF-8");
		// Same scan as doGetHN but on the citizen id; e.g. 1234567890000 returns the record whose
		// HN is 00000002.
		for (Patient p : patlist) {
			if (p.getCitizenId().equals(pid)) {
				return p.toJSONString();
			}
		}
		StringBuilder buf = new StringBuilder();
		buf.append("{\"Status\": 1,");
		buf.append("\"StatusDescription\": \"Record not found\"");
		buf.append("}");
		return buf.toString();
	}
}
