package com.aldador.customView;

/** A picked calendar date (month 1..12), as the date picker hands it back. */
public class DateEntity {
	int year, month, day;
	public DateEntity(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}
	public int getYear() {
		return year;
	}
	public int getMonth() {
		return month;
	}
	public int getDay() {
		return day;
	}
}
