/*
 * Static state shared by the note screens: rows the list adapters read, a counter, and the note
 * being edited.
 */
package com.example.ezh.StudyTools;

import com.example.ezh.entity.Note;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoteApp {
	public static List<Map<String, String>> LISTADAPTER = new ArrayList<Map<String, String>>();
	public static int NOTECOUNT = 0;
	public static Note NOTE = new Note();
}
