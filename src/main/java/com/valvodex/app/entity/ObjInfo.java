/*
 * A serializable record of generic fields shared by several list kinds; each screen decides what
 * the strings, ints and doubles mean. Fields left unset stay null or zero.
 */
package com.valvodex.app.entity;

import java.io.Serializable;

/**
 * 通用数据项：司机信息、评价、价格行、菜单行共用。
 * 司机：str1 工号，str2 状态，str3 距离，str4 姓名，str5 驾照，str6 籍贯，str7 电话，str8 头像，
 * num1 状态码，num3 代驾次数，num4 驾龄，double1 经度，double2 纬度，double3 评分。
 */
public class ObjInfo implements Serializable {
	/**
	 * A fixed version id keeps serialized instances readable as long as the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String str1, str2, str3, str4, str5, str6, str7, str8;
	/**
	 * The numbering skips num2; only num1, num3 and num4 exist.
	 */
	private int num1, num3, num4;
	private double double1, double2, double3;

	public ObjInfo() {
	}

	/**
	 * Sets only str1 and str2; every other field keeps its default of null or zero.
	 */
	public ObjInfo(String str1, String str2) {
		this.str1 = str1;
		this.str2 = str2;
	}

	/**
	 * The argument order puts double1 between str1 and str2, which is the data ListAdapter reads:
	 * str1 as the name text, double1 as the rating, str2 as the phone and str3 as the time.
	 */
	public ObjInfo(String str1, double double1, String str2, String str3) {
		this.str1 = str1;
		this.double1 = double1;
		this.str2 = str2;
		this.str3 = str3;
	}

	public String getStr1() {
		return str1;
	}

	public void setStr1(String str1) {
		this.str1 = str1;
	}

	public String getStr2() {
		return str2;
	}

	public void setStr2(String str2) {
		this.str2 = str2;
	}

	public String getStr3() {
		return str3;
	}

	public void setStr3(String str3) {
		this.str3 = str3;
	}

	public String getStr4() {
		return str4;
	}

	public void setStr4(String str4) {
		this.str4 = str4;
	}

	public void setStr5(String str5) {
		this.str5 = str5;
	}

	public String getStr6() {
		return str6;
	}

	public void setStr6(String str6) {
		this.str6 = str6;
	}

	public String getStr7() {
		return str7;
	}

	public void setStr7(String str7) {
		this.str7 = str7;
	}

	public String getStr8() {
		return str8;
	}

	public void setStr8(String str8) {
		this.str8 = str8;
	}

	public int getNum1() {
		return num1;
	}

	public void setNum1(int num1) {
		this.num1 = num1;
	}

	public int getNum3() {
		return num3;
	}

	public void setNum3(int num3) {
		this.num3 = num3;
	}

	public int getNum4() {
		return num4;
	}

	public void setNum4(int num4) {
		this.num4 = num4;
	}

	public double getDouble1() {
		return double1;
	}

	public void setDouble1(double double1) {
		this.double1 = double1;
	}

	public double getDouble2() {
		return double2;
	}

	public void setDouble2(double double2) {
		this.double2 = double2;
	}

	public double getDouble3() {
		return double3;
	}

	public void setDouble3(double double3) {
		this.double3 = double3;
	}
}
