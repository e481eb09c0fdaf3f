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
        Result.add("A");      // À
        Result.add("A");    // Á
        Result.add("A");    // Â
        Result.add("A");    // Ã
        Result.add("A");    // Ä
        Result.add("A");    // Å
        Result.add("AE");   // Æ
        Result.add("C");    // Ç
        Result.add("E");    // È
        Result.add("E");    // É
        Result.add("E");    // Ê
        Result.add("E");  // Ë
        Result.add("I");    // Ì
        Result.add("I");  // Í
        Result.add("I");  // Î
        Result.add("I");  // Ï
        Result.add("D"); 	//    Ð          // faux
        Result.add("N");   // Ñ
        Result.add("O");    // Ò
        Result.add("O");  // Ó
        Result.add("O");  // Ô
        Result.add("O");  // Õ
        Result.add("O");  // Ö
        Result.add("*");        //  ×        // faux
        Result.add("O");    // Ø
        Result.add("U");    // Ù
        Result.add("U");  // Ú
        Result.add("U");  // Û
        Result.add("U");  // Ü
        Result.add("Y");  // Ý
        Result.add("TH"); //  Þ
        Result.add("B"); //    ß
        Result.add("a");    // à
        Result.add("a");  // á
        Result.add("a");  // â
        Result.add("a");  // ã
        Result.add("a");  // ä
        Result.add("a");  // å
        Result.add("ae");  // æ
        Result.add("c");   // ç
        Result.add("e");   // è
        Result.add("e"); // é
        Result.add("e");  // ê
        Result.add("e");  // ë
        Result.add("i");   // ì
        Result.add("i"); // í
        Result.add("i"); // î
        Result.add("i"); // ï
        Result.add("d");   // ð          // faux
        Result.add("n");  // ñ
        Result.add("o");   // ò
        Result.add("o"); // ó
        Result.add("o"); // ô
        Result.add("o"); // õ
        Result.add("o"); // ö
        Result.add("/");  //  ÷    // faux
        Result.add("o");   // ø
        Result.add("u");   // ù
        Result.add("u"); // ú
        Result.add("u"); // û
        Result.add("u"); // ü
        Result.add("y"); // ý
        Result.add("th"); // þ
        Result.add("y"); // ÿ
        Result.add("y");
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
