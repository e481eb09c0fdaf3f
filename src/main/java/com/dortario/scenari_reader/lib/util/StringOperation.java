package com.dortario.scenari_reader.lib.util;

import java.util.Vector;

/**
 * classe abstraite comportant des méthodes statiques qui manipulent des
 * données de type String
 */
public abstract class StringOperation {
    // première et dernière valeur de caractères accentués à remplacer
    private static final int MIN = 192;
    /**
     * Range of replaced codes, 192 to 255, so the table needs at least MAX - MIN + 1 = 64 entries.
     */
    private static final int MAX = 255;

    // table de substitution des caractères accentués, indexée par (code - MIN)
    private static final Vector<String> map = initMap();

    // initialise la table statique de substitution des caractères accentués
    private static Vector<String> initMap() {
        // Entries must be added in code order from MIN upward because the lookup is by position,
        // not by character.
        Vector<String> Result = new Vector<String>();
        String car = new String("A");
        Result.add(car);      // À
        Result.add(car);    // Á
        Result.add(car);    // Â
        Result.add(car);    // Ã
        Result.add(car);    // Ä
        Result.add(car);    // Å
        String car1 = new String("AE");
        Result.add(car1);   // Æ
        String car2 = new String("C");
        Result.add(car2);    // Ç
        String car3 = new String("E");
        Result.add(car3);    // È
        Result.add(car3);    // É
        Result.add(car3);    // Ê
        Result.add(car3);  // Ë
        String car4 = new String("I");
        Result.add(car4);    // Ì
        Result.add(car4);  // Í
        Result.add(car4);  // Î
        Result.add(car4);  // Ï
        String car5 = new String("D");
        Result.add(car5); 	//    Ð          // faux
        String car6 = new String("N");
        Result.add(car6);   // Ñ
        String car7 = new String("O");
        Result.add(car7);    // Ò
        Result.add(car7);  // Ó
        Result.add(car7);  // Ô
        Result.add(car7);  // Õ
        Result.add(car7);  // Ö
        String car8 = new String("*");
        Result.add(car8);        //  ×        // faux
        String car9 = new String("O");
        Result.add(car9);    // Ø
        String car10 = new String("U");
        Result.add(car10);    // Ù
        Result.add(car10);  // Ú
        Result.add(car10);  // Û
        Result.add(car10);  // Ü
        String car11 = new String("Y");
        Result.add(car11);  // Ý
        String car12 = new String("TH");
        Result.add(car12); //  Þ
        String car13 = new String("B");
        Result.add(car13); //    ß
        String car14 = new String("a");
        Result.add(car14);    // à
        Result.add(car14);  // á
        Result.add(car14);  // â
        Result.add(car14);  // ã
        Result.add(car14);  // ä
        Result.add(car14);  // å
        String car15 = new String("ae");
        Result.add(car15);  // æ
        String car16 = new String("c");
        Result.add(car16);   // ç
        String car17 = new String("e");
        Result.add(car17);   // è
        Result.add(car17); // é
        Result.add(car17);  // ê
        Result.add(car17);  // ë
        String car18 = new String("i");
        Result.add(car18);   // ì
        Result.add(car18); // í
        Result.add(car18); // î
        Result.add(car18); // ï
        String car19 = new String("d");
        Result.add(car19);   // ð          // faux
        String car20 = new String("n");
        Result.add(car20);  // ñ
        String car21 = new String("o");
        Result.add(car21);   // ò
        Result.add(car21); // ó
        Result.add(car21); // ô
        Result.add(car21); // õ
        Result.add(car21); // ö
        String car22 = new String("/");
        Result.add(car22);  //  ÷    // faux
        String car23 = new String("o");
        Result.add(car23);   // ø
        String car24 = new String("u");
        Result.add(car24);   // ù
        Result.add(car24); // ú
        Result.add(car24); // û
        Result.add(car24); // ü
        String car25 = new String("y");
        Result.add(car25); // ý
        String car26 = new String("th");
        Result.add(car26); // þ
        String car27 = new String("y");
        Result.add(car27); // ÿ
        Result.add(car27);
        return Result;
    }

    // transforme une chaîne contenant des caractère accentués en une chaîne
    // sans caractère accentués
    public static String sansAccent(String chaine) {
        // chaine must not be null, since the StringBuffer constructor throws on null. An empty
        // string gives an empty result.
        int carVal;
        String newVal;
        // creer une table de substitution
        StringBuffer Result = new StringBuffer(chaine);
        // décalage entre les positions de chaine et de Result
        int decalage = 0;

        // remplacer les caractères
        for (int bcl = 0; bcl < chaine.length(); bcl++) {
            // traiter les caractères accentués
            carVal = chaine.charAt(bcl);
            // Only codes MIN to MAX are replaced. Every other character is copied unchanged,
            // including accented letters above 255.
            if (carVal >= MIN && carVal <= MAX) {
                // Position is the code minus MIN, e.g. 'é' (233) gives index 41, which holds "e".
                newVal = map.get(carVal - MIN);
                Result.replace(bcl + decalage, bcl + decalage + 1, newVal);
                // Two-letter replacements such as "AE" push later characters one step right in
                // Result, e.g. "Æb": after "AE" the offset is 1, so 'b' (index 1 in chaine) sits
                // at index 2.
                decalage += newVal.length() - 1;
            }
        }
        return Result.toString();
    }
}
