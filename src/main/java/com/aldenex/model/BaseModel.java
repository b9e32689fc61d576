/*
 * Common base of the model classes; it adds one public string field.
 */
package com.aldenex.model;

/**
 *  模型基类
 */
public class BaseModel {
	public String empty;
}
