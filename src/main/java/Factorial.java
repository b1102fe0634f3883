/**
* This class computes value of N! .
*/

public class Factorial{

    public Factorial(){
    }
    	/**
	 * Gets value of the factorial.
	 * @param N the value
	 * @exception IllegalArgumentException.
	 * @return value of the factorial of N.
	 */

  public static int intValue(int N)throws IllegalArgumentException {
	// 12! = 479001600 is the largest factorial that fits in an int; 13! overflows.
	if((N<0)||(N>12))
		throw new IllegalArgumentException();

	if (N==0) return 1;

	int f=1;

	for (int i = N; i > 1; i--)
		f *= i;
	// After the range check the product never overflows, so this test never throws.
	if (f == Integer.MAX_VALUE)
              throw new IllegalArgumentException();

	return f;

  }

  		/**
	 * Gets value of the factorial.
	 * @param N the value
	 * @exception IllegalArgumentException.
	 * @return value of the factorial of N.
	 */


  public static long longValue(int N)throws IllegalArgumentException {
	// 20! = 2432902008176640000 is the largest factorial that fits in a long.
	if((N<0)||(N>20))
		throw new IllegalArgumentException();

	if (N==0) return 1;

	long f=1;

	for (int i = N; i > 1; i--)
		f *= i;
	if (f == Long.MAX_VALUE)
              throw new IllegalArgumentException();

	return f;

  }
  		/**
	 * Gets value of the factorial.
	 * @param N the value
	 * @exception IllegalArgumentException.
	 * @return value of the factorial of N.
	 */


  public static double doubleValue(int N)throws IllegalArgumentException {
	// The limit of 142 is well below the double range, where 170! is still finite.
	if((N<0)||(N>142))
		throw new IllegalArgumentException();

	if (N==0) return 1;

	double f=1;

	for (int i = N; i > 1; i--)
		f *= i;

	// Compared against Long.MAX_VALUE, and no factorial equals that value, so it does not throw.
	if (f == Long.MAX_VALUE)
              throw new IllegalArgumentException();

	return f;

  }
  /**
	 * Calculates an approximation of factorial of N by
	 * Stirling's Formula 
	 * @param N the value
	 * @exception IllegalArgumentException.
	 * @return factorial of N.
	 */

  public static double stirling(int N)throws IllegalArgumentException {

	// Negative N is not checked, and Math.pow with a negative base and a fractional exponent gives
	// NaN, not an exception.
	if (N == 0)
	    return 1;
	    
	  double s =Math.sqrt(2*Math.PI)*Math.pow(N,N+0.5)*Math.exp(-N);
	if (Double.isInfinite(s))
              throw new IllegalArgumentException("Double value reaches the infinite.");

	return s;


  }
          /**
	 * Calculates the logarithm (base e) of an approximation of factorial of N 
	 * by Stirling's Formula 
	 * Use this one only for large N (otherwise use Decimal of the logarithm of the actual factorial)
	 * @param N the value
	 * @return logartihm (base e) of the factorial of N.
	 */
  public static double stirlingLog(long N) {

	if (N == 0)
	    return 0;

	  // Log of sqrt(2*pi)*N^(N+1/2)*e^-N. For N = 10 it is about 15.096, where ln(10!) is about
	  // 15.104.
	  return (N+0.5)*Math.log(N)-N+0.5*Math.log(2*Math.PI);

  }
/**
	 * Calculates an approximation of factorial of N by
	 * Gosper's Formula 
	 * @param N the value
	 * @exception IllegalArgumentException.
	 * @return factorial of N.
	 */


  public static double gosper(int N)throws IllegalArgumentException {

	if (N == 0)
	    return 1;

	  double s =Math.sqrt(Math.PI *(2.0*N+1./3))*Math.pow(N,N)*Math.exp(-N);
	  
	  if (Double.isInfinite(s))
              throw new IllegalArgumentException("Double value reaches the infinite.");
              
	return s;


  }
            /**
	 * Calculates the logarithm (base e) of an approximation of factorial of N 
	 * by Gosper's Formula 
	 * Use this one only for large N (otherwise use Decimal of the logarithm of the actual factorial)
	 * @param N the value
	 * @return logartihm (base e) of the factorial of N.
	 */
  public static double gosperLog(long N) {

	if (N == 0)
	    return 0;

	  // Log of sqrt(pi*(2N+1/3))*N^N*e^-N, which is closer than Stirling for small N; N = 1 gives
	  // about 0.996.
	  return  0.5*Math.log(Math.PI *(2.0*N+1./3))+N*Math.log(N)-N;


  }

  /**
   * Prints the exact long factorial beside both approximations for 0 to 19, staying under the 20
   * limit of longValue.
   */
  public static void main (String arg[]){

	System.out.println(Math.pow(2, 31));
	System.out.println(Integer.MAX_VALUE);

System.out.println();
	for (int i = 0; i < 20; i++){
		System.out.println("i = " + i);
		System.out.println(Factorial.longValue(i));

		System.out.println(Math.exp(Factorial.stirlingLog(i)));
		System.out.println(Math.exp(Factorial.gosperLog(i)));
		System.out.println(Factorial.gosperLog(i));
		System.out.println(Math.log(Factorial.longValue(i)));
		System.out.println();
	}
	System.out.println(Long.MAX_VALUE);
	System.out.println(Factorial.gosperLog(Long.MAX_VALUE));
	



  }

}
