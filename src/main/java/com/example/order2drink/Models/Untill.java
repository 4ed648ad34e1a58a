/*
 * Serializable holder for connection settings (address, port, user name, password and location),
 * filled by the constructor without checking any value.
 */
package com.example.order2drink.Models;

import java.io.Serializable;

public class Untill implements Serializable {
    public String IP;
    public int Port;
    public String Username;
    public String Password;
    public String Location;

    public Untill(String IP, int port, String username, String password, String location) {
        this.IP = IP;
        Port = port;
        Username = username;
        Password = password;
        Location = location;
    }
}
