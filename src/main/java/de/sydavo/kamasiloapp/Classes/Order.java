package de.sydavo.kamasiloapp.Classes;

public class Order {
    public String Silo;
    public String Bemerkungen;
    public String NextShipment;
    public String Futter;
    public String Liefermenge;
    public String Lieferort;
    public Company Company;
    public String Kapazitaet;

    /**
     * Parameters map in order to Silo, Bemerkungen, NextShipment, Futter, Liefermenge, Lieferort,
     * Company and Kapazitaet.
     */
    public Order(String s, String s1, String s2, String formatString, String s3, String s4, Company company, String string) {
        Silo = s;
        Bemerkungen = s1;
        NextShipment = s2;
        Futter = formatString;
        Liefermenge = s3;
        Lieferort = s4;
        Company = company;
        Kapazitaet = string;
    }
}
