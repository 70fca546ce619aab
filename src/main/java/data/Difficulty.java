/*
 * Six difficulty levels whose integer values are matched against the questions table's difficulty
 * column.
 */
package data;

public enum Difficulty
{
	DIFFICULTY_1(1), DIFFICULTY_2(2), DIFFICULTY_3(3), DIFFICULTY_4(4), DIFFICULTY_5(5), DIFFICULTY_6(6),;


	private int value;

	private Difficulty(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
