/*
 * A plain holder for one order, with every value already formatted as display text except the
 * Company. Silo.getOrder fills it from the silo's current state and forecasts.
 */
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

    public Order(String Silo, String Bemerkungen, String NextShipment, String Futter, String Liefermenge, String Lieferort, Company Company, String Kapazitaet) {
        this.Silo = Silo;
        this.Bemerkungen = Bemerkungen;
        this.NextShipment = NextShipment;
        this.Futter = Futter;
        this.Liefermenge = Liefermenge;
        this.Lieferort = Lieferort;
        this.Company = Company;
        this.Kapazitaet = Kapazitaet;
    }
}
