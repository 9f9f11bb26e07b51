package com.bridenor.accesspoints;

/**
 * Dense matrix of doubles stored row by row in one array, where x is the row and y the column.
 */
public class Matrix
{
	private double[] data;
	private final int height;
	private final int width;
	
	public Matrix(int width, int height)
	{
		this.height = height;
		this.width = width;
		this.data = new double[width*height];
	}
	
	public int getWidth()
	{
		return this.width;
	}
	
	public int getHeight()
	{
		return this.height;
	}
	
	public double get(int x, int y)
	{
		// Example: with width 3, get(1, 2) reads index 3*1 + 2 = 5.
		return this.data[this.width*x + y];
	}
	
	public void set(int x, int y, double val)
	{
		this.data[this.width*x + y] = val;
	}
	
	public Matrix multiply(Matrix r)
	{
		// The assert runs only when assertions are enabled. Otherwise mismatched sizes give wrong
		// sums or an out-of-bounds exception.
		assert this.width == r.height;
		// General N-sized multiplication
		Matrix t = new Matrix(r.width, this.height);
		
		// The result has this.height rows and r.width columns. Its entries start at zero, so the
		// inner loop can accumulate.
		for(int x = 0; x < t.height; x++)
		{
			for(int y = 0; y < t.width; y++)
			{
				// Write the dot (row_n dot col_n) into col_n at row_n in the new matrix...

				for(int n = 0; n < this.width; n++) // Or < r.height, as they will be equal anyway..
				{
					t.set(x, y, (t.get(x, y) + ((this.get(x, n) * r.get(n, y)))));
				}
			}
		}
		
		return t;
	}
	
	public Matrix add(Matrix r)
	{
		assert this.width == r.width && this.height == r.height;
		// The sizes are equal by the precondition, so the result has the same shape as this.
		Matrix t = new Matrix(r.width, this.height);
		
		for(int x = 0; x < this.height; x++)
		{
			for(int y = 0; y < this.width; y++)
			{
				t.set(x, y, this.get(x, y) + r.get(x, y));
			}
		}
		
		return t;
	}
}
