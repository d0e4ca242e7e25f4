/*
 * Pairs a food name with one of three structure kinds, which Silo stores by enum name.
 */
package de.sydavo.kamasiloapp.Classes;

public class Food {

    public String Name;
    public Strukturen Struktur;
    public Food(String Name,Strukturen Struktur){
        this.Name = Name;
        this.Struktur = Struktur;
    }

    public enum Strukturen {
        Pellet,
        Mehl,
        Krümel;
    }
}
