/**
 * Prints a report for 30 combinations, with a from 0 to 14 and b of 1 or 2. Each builds a MyAstro,
 * calls addBestConstruction until it returns true, adds fixed counts through addStructure, then
 * prints printStructuresUsed, passing true only for the first combination.
 */
public class MyAstroEmpiresBuildTimePanel {
	public static void main(String args[]) {
		for (int a = 0; a <= 14; a++) {
			for (int b = 1; b <= 2; b++) {
				MyAstro astro = new MyAstro(a, b, 1, 37, 19);
			
				while (!astro.addBestConstruction(30, 25, 20, 15));
			
				for (int i = 0; i < 26; i++) {
					astro.addStructure(8);
				}
				for (int i = 0; i < 12; i++) {
					astro.addStructure(9);
				}
				for (int i = 0; i < 30; i++) {
					astro.addStructure(10);
				}
				for (int i = 0; i < 28; i++) {
					astro.addStructure(5);
				}
				for (int i = 0; i < 20; i++) {
					astro.addStructure(14);
				}
				for (int i = 0; i < 3; i++) {
					astro.addStructure(31);
				}
				for (int i = 0; i < -1; i++) {
					astro.addStructure(30);
				}
				System.out.println(astro.printStructuresUsed(a == 0&b==1));
			}
		}
	}
}
