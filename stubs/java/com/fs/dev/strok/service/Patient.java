package com.fs.dev.strok.service;

import com.fs.bean.util.JSONUtility;

/**
 * Stand-in for the Patient record of another of the framework's programs: one patient, with the
 * nine fields that the sample records give.
 */
public class Patient {

	private String hn;
	private String citizenId;
	private String idNumber;
	private String reserved;
	private String firstName;
	private String lastName;
	private String sex;
	private String birthDate;
	private String nationality;

	/**
	 * @param birthDate Buddhist-era date as yyyyMMdd
	 * @param reserved a field that the sample records leave null
	 */
	public Patient(String hn, String citizenId, String idNumber, String reserved, String firstName, String lastName,
			String sex, String birthDate, String nationality) {
		this.hn = hn;
		this.citizenId = citizenId;
		this.idNumber = idNumber;
		this.reserved = reserved;
		this.firstName = firstName;
		this.lastName = lastName;
		this.sex = sex;
		this.birthDate = birthDate;
		this.nationality = nationality;
	}

	public String getHN() {
		return hn;
	}

	public String getCitizenId() {
		return citizenId;
	}

	public String toJSONString() {
		return new StringBuilder("{").append(field("HN", hn)).append(",").append(field("CitizenId", citizenId))
				.append(",").append(field("IdNumber", idNumber)).append(",").append(field("Reserved", reserved))
				.append(",").append(field("FirstName", firstName)).append(",").append(field("LastName", lastName))
				.append(",").append(field("Sex", sex)).append(",").append(field("BirthDate", birthDate)).append(",")
				.append(field("Nationality", nationality)).append("}").toString();
	}

	private static String field(String name, String value) {
		return new StringBuilder("\"").append(name).append("\": ")
				.append(value == null ? "null" : "\"" + JSONUtility.parseJSONString(value) + "\"").toString();
	}

}
