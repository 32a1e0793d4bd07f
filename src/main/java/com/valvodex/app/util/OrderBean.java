/*
 * Holds one past order exactly as given by its fifteen constructor arguments. Only isComment can
 * change afterwards, through setEnvaluationCount, so a screen can mark the order as rated without
 * rebuilding it. Most values are kept as the strings passed in; the comment flag, grade and order
 * id are ints.
 */
package com.valvodex.app.util;

/**
 * 历史订单：司机信息、评价状态（isComment，0 未评价）与行程费用。
 */
public class OrderBean {
	private String dName;
	private String drivingYears;
	private String drivingCount;
	private String Census;
	private String headImg;
	/**
	 * Read and written through getEnvaluationCount and setEnvaluationCount; 0 means the order has
	 * not been rated.
	 */
	private int isComment;
	private int grade;
	private int oID;
	private String jobNumber;
	private String startPoint;
	private String endPoint;
	private String cost;
	private String mileage;
	private String startTime;
	private String discount;

	/**
	 * Arguments must follow the field order above; many neighbouring parameters are Strings, so
	 * swapped arguments still compile.
	 */
	public OrderBean(String dName, String drivingYears, String drivingCount,
			String Census, String headImg, int isComment, int grade, int oID,
			String jobNumber, String startPoint, String endPoint, String cost,
			String mileage, String startTime, String discount) {
		this.dName = dName;
		this.drivingYears = drivingYears;
		this.drivingCount = drivingCount;
		this.Census = Census;
		this.headImg = headImg;
		this.isComment = isComment;
		this.grade = grade;
		this.oID = oID;
		this.jobNumber = jobNumber;
		this.startPoint = startPoint;
		this.endPoint = endPoint;
		this.cost = cost;
		this.mileage = mileage;
		this.startTime = startTime;
		this.discount = discount;
	}

	public String getdName() {
		return dName;
	}

	public String getDrivingYears() {
		return drivingYears;
	}

	public String getDrivingCount() {
		return drivingCount;
	}

	public String getCensus() {
		return Census;
	}

	public String getHeadImg() {
		return headImg;
	}

	public int getEnvaluationCount() {
		return isComment;
	}

	public void setEnvaluationCount(int isComment) {
		this.isComment = isComment;
	}

	public int getGrade() {
		return grade;
	}

	/**
	 * Exposes oID under the name getOrderID.
	 */
	public int getOrderID() {
		return oID;
	}

	public String getJobNumber() {
		return jobNumber;
	}

	public String getStartPoint() {
		return startPoint;
	}

	public String getEndPoint() {
		return endPoint;
	}

	public String getCost() {
		return cost;
	}

	public String getMileage() {
		return mileage;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getDiscount() {
		return discount;
	}
}
