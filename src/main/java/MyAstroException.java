/***************************
* Class to represent errors
***************************/

class MyAstroException extends Exception {
    /**
     * The message passes straight to Exception.
     */
    public MyAstroException(String s) {
		super(s);
    }
}
