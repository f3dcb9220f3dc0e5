/*
 * Plain holder of one unit's parsed description, with one nested holder per kind of unit. All
 * nested classes are inner, not static, so each one needs an enclosing BralenixUnit to be created.
 */
package co.bralenix.powzysdk_android;

import java.util.ArrayList;

/**
 * A unit as BralenixHttpConnection reads it. type: 0 none, 1 video, 2 video with questions,
 * 3 questions, 4 HTML5; -1 an unreadable answer. Only the field of its type is filled in.
 */
public class BralenixUnit
{
	protected int								type;
	protected int								ID;
	protected String							name;
	protected String							startFilePath;
	protected VideoUnit							videoUnit;
	protected VideoQuestionUnit					videoQuestionUnit;
	protected QuestionUnit						questionUnit;
	protected HTML5Unit							html5Unit;
	
	/**
	 * Being an inner class, an instance is made through an existing unit, as unit.new VideoUnit().
	 */
	public class VideoUnit
	{
		protected String						url;
	}
	
	public class VideoQuestionUnit
	{
		protected String						url;
		/**
		 * These questions are asked after the video has played to its end.
		 */
		protected ArrayList<Question>			questions;
	}
	
	public class QuestionUnit
	{
		protected ArrayList<Question>			questions;
	}
	
	public class HTML5Unit
	{
		protected String						bundleName;
	}
	
	public class Question
	{
		protected String						text;
		protected int							correctAnswer;
		protected ArrayList<Answer>				answers;
	}
	
	public class Answer
	{
		protected String						answer;
		protected int							ID;
	}
}
