/*
 * Fixed table of languages, each with a numeric id, display name, text direction, short code and a
 * 0 or 1 support value, plus two lookups from a code or an id back to a constant. Both lookups
 * scan values() in declaration order and fall back to EN on null or no match, so they never return
 * null.
 */
package com.brabevex.connectionlayer.util;

public enum WOKLanguages {

    EN(901, "English", "ltr", "en",1),
    AR(2908, "العربية", "rtl", "ar",1),
    FR(2909,"Français (France)","ltr","fr",1),
    SV(2910,"Svenska","ltr","sv",1),
    /**
     * Constant names and codes differ here: GR carries de, SP es and PR pt, so a lookup by code
     * must pass the code, not the constant name.
     */
    GR(2911,"Deutsch","ltr","de",0),
    SP(2912,"Español","ltr","es",1),
    PR(2913,"Português (Brasil)","ltr","pt",0),
    DA(2914,"Dansk","ltr","da",0),
    FI(2915,"Suomen kieli","ltr","fi",0),
    NO(2916,"Norsk", "ltr","no",0),
    IT(2917,"Italian","ltr","it",0),
    RU(2918,"Russian","ltr","ru",0),
    HI(2919,"Hindu","ltr","hi",0),
    NL(2920,"Dutch","ltr","nl",0),
    PL(2921,"Polish","ltr","pl",0),
    EL(2922,"Greek","ltr","el",0);

    private int id;
    private String name;
    private String direction;
    private String abbreviation;
    private int supportive;

    WOKLanguages(int id, String name, String direction, String abbreviation,int support){
         this.id=id;
         this.name=name;
         this.direction=direction;
         this.abbreviation=abbreviation;
         this.supportive=support;
    }


    public static WOKLanguages getWokLanguage(String abbreviation){
        if(abbreviation!=null){
            for(WOKLanguages wokLanguages:WOKLanguages.values()){
                // Matching ignores case, so both EN and en find English.
                if(wokLanguages.getAbbreviation().equalsIgnoreCase(abbreviation)){
                    return wokLanguages;
                }
            }
        }
        return EN;
    }

    public static WOKLanguages getWokLanguage(Integer id){
       if(id!=null){
           for(WOKLanguages wokLanguages:WOKLanguages.values()){
               // The Integer argument is unboxed for this comparison, which the null check above
               // protects; for example 2908 returns AR and 7 falls through to EN.
               if(wokLanguages.getId()==id){
                   return wokLanguages;
               }
           }
       }
        return EN;
    }


    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDirection() {
        return direction;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public int getSupportive() {
        return supportive;
    }
}
