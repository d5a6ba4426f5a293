/*
 * Serializable type with no fields, only a no-argument constructor.
 */
package com.example.ezh.entity;

import java.io.Serializable;

public class CgStudyTools implements Serializable {

	public CgStudyTools() {
	}
}
