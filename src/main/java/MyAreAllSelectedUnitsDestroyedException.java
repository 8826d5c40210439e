/**
 * Exception type whose sole constructor only forwards its message to MyAstroException.
 */
class MyAreAllSelectedUnitsDestroyedException extends MyAstroException
	{public MyAreAllSelectedUnitsDestroyedException(String message) 
		{super(message);}
	}
