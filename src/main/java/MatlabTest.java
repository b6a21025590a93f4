/*
 * Exercises the MATLAB Java Builder types: it fills 1×20 numeric and character arrays, calls the
 * Test1d component with fixed arguments and prints one element. The arrays are freed in the
 * finally block whether or not the call succeeds.
 */
import priraTia.PriraTia;

import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWCharArray;
import com.mathworks.toolbox.javabuilder.MWClassID;
import com.mathworks.toolbox.javabuilder.MWComplexity;
import com.mathworks.toolbox.javabuilder.MWNumericArray;

import test1d.Test1d;

public class MatlabTest {
	public static void main(String []args)
	
	{
		int n;
		MWNumericArray x = null;
		MWNumericArray y = null;
		PriraTia priratia = null;
		Test1d test1d = null;
		MWCharArray name = null;
		Object []option={15,0,30,2};
		
		String test="hellow";
		n=20;
		try{
			int[] dim1n= new int[]{1,n}; 
			int[] dim1={1,n};	
            name=MWCharArray.newInstance(dim1);
            x = MWNumericArray.newInstance(dim1n, MWClassID.DOUBLE, MWComplexity.REAL);           
            y = MWNumericArray.newInstance(dim1, MWClassID.DOUBLE, MWComplexity.REAL);            
            // MWArray indices are 1-based, so i from 1 to 19 fills every element except the 20th,
            // which stays 0; x.get(3) then prints 3, and y holds 1, 4, 9 and so on up to 361.
            for(int i=1;i<n;i++){
            	x.set(i,i);
            	y.set(i,i*i);
            }
            // Only the first 6 of the 20 characters receive "hellow"; the remaining positions keep
            // their initial contents.
            for(int i=1;i<=test.length();i++){
            	name.set(i, test.charAt(i-1));
            }
            
			test1d=new Test1d();
          Object filename = "filename";
          Object ilters = 10;
          Object outputfile = "1dtest";
          Object outputIlters = 10;
          Object extra = 10;
          test1d.test1d(filename, ilters, outputfile, outputIlters);
          System.out.println(x.get(3));
		}
		catch(Exception e){
			System.out.println(e.getMessage());
		}
		finally{
			//释放内存
			MWArray.disposeArray(x);
			MWArray.disposeArray(y);
			MWArray.disposeArray(name);
		}
	}
}
