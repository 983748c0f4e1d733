package de.ixtebex.hoerimit.common.model;

import java.util.Date;
import java.util.UUID;

/**
 * Diese Klasse beschreibt einen End-User: als Servervariante reduziert
 * 
 * 
 */
public class Person {

	/**
	 * Not a BaseEntity. This class has its own id and no server version.
	 */
	public UUID id;


	public String name;

	public Date birthday;
    
    public String mobileNumber;

	public String email;
	
    public String city;

	public String resetCode;

    public String verificationCode;

    public boolean securityCodeSavedByUser;

    public UserSettings settings;

	public boolean driver;
	public boolean passenger;
	/**
	 * If user has a car and therefor can be a driver
	 */
    public String carRegistrationNumber;

    public Person() {

	}

    /**
     * Defaults to a non-driver with no car number and no mobile number.
     */
    public Person(UUID uid, String name, String email, String city) {
        this(uid, name, email, city, null, null, false);
    }
    /**
     * Constructor for a person that is a driver
     * @param uid
     * @param name
     * @param email
     * @param city
     * @param carRegistrationNumber
     * @param mobileNumber
     */
    public Person(UUID uid, String name, String email, String city, String carRegistrationNumber, String mobileNumber) {
        // Always marks the person as a driver.
        this(uid, name, email, city, carRegistrationNumber, mobileNumber, true);
    }
    /**
     * Constructor for a person with driver status set
     * @param uid
     * @param name
     * @param email
     * @param city
     * @param carRegistrationNumber
     * @param mobileNumber
     * @param driver
     */
    public Person(UUID uid, String name, String email, String city, String carRegistrationNumber, String mobileNumber, boolean driver) {
        this.id = uid;
        this.name = name;
        this.email = email;
        this.city = city;
        this.carRegistrationNumber = carRegistrationNumber;
        this.mobileNumber = mobileNumber;
        this.driver = driver;
    }

    /**
     * Konstruktor, der keine Daten der verificationdaten setzt: es wird vorausgesetzt, dass false (default) gewollt ist. Der Standard sollte
     * der Konstruktor ohne mobilenr sein.
     * @param uid
     * @param name
     * @param email
     * @param city
     * @param isDriver
     * @param carRegistrationNumber
     */
	public Person(UUID uid, String name, String email, String city, String carRegistrationNumber, boolean isDriver) {
		this.id = uid;
		this.name = name;
		this.email = email;
		this.city = city;
		this.carRegistrationNumber = carRegistrationNumber;
		this.driver = isDriver;
	}

    public Person(UUID uuid) {
        this.id = uuid;
    }

    @Override
    public String toString() {
        return name + " driver:" + driver + " id:" + id;
    }

    /**
     * Compares id, name, email, city, car number, resetCode and driver. Birthday, mobileNumber,
     * verificationCode, settings, passenger and securityCodeSavedByUser are ignored, so persons
     * differing only in those are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Person person = (Person) o;

        if (driver != person.driver) return false;
        if (carRegistrationNumber != null ? !carRegistrationNumber.equals(person.carRegistrationNumber) : person.carRegistrationNumber != null)
            return false;
        if (city != null ? !city.equals(person.city) : person.city != null) return false;
        if (email != null ? !email.equals(person.email) : person.email != null) return false;
        if (id != null ? !id.equals(person.id) : person.id != null) return false;
        if (name != null ? !name.equals(person.name) : person.name != null) return false;
        if (resetCode != null ? !resetCode.equals(person.resetCode) : person.resetCode != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + (carRegistrationNumber != null ? carRegistrationNumber.hashCode() : 0);
        result = 31 * result + (resetCode != null ? resetCode.hashCode() : 0);
        result = 31 * result + (driver ? 1 : 0);
        return result;
    }
}
