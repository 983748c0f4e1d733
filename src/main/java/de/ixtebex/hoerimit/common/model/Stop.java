/*
 * Describes a named stop with its city, street and an optional coordinate pair kept as [longitude,
 * latitude]. The setter rejects arrays of any length other than two but accepts null. The latitude
 * and longitude getters return 0 when no location is set, so a missing point reads as 0,0. Both
 * getters are excluded from JSON, so only the array is serialized.
 */
package de.ixtebex.hoerimit.common.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * The stops between various cities to exchange locations
 * 
 */
public class Stop extends BaseEntity{

	@NotNull
	@NotEmpty
	private String name;

    /**
     * longitude,latitude
     */
    private double[] lonLatLocation;

    @NotNull
    @NotEmpty
    private String city;
    @NotNull
    @NotEmpty
    private String street;

    /**
	 * Needed in order to deserialize from JSON
	 */
	public Stop() {
	}
	
	public Stop(String name, String city, String street) {
		this.name = name;
        this.city = city;
        this.street = street;

	}
    /**
     * Longitude comes before latitude: Stop(..., 8.97, 47.68) stores [8.97, 47.68].
     */
    public Stop(String name, String city, String street, double longitude, double latitude) {
        this(name, city, street);
        this.setLonLatLocation(new double[] {longitude, latitude});

    }

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

    public void setLonLatLocation(double[] lonLatLocation) {
        if (lonLatLocation != null && lonLatLocation.length != 2) {
            // A three-element array throws with "was 3", and the field keeps its previous value.
            throw new IllegalArgumentException("location must have length=2 but was " + lonLatLocation.length);
        }
        this.lonLatLocation = lonLatLocation;
    }

    public double[] getLonLatLocation() {
        return lonLatLocation;
    }

    @JsonIgnore
    public double getLat() {
        return lonLatLocation == null ? 0d : lonLatLocation[1];
    }

    @JsonIgnore
    public double getLon() {
        return lonLatLocation == null ? 0d : lonLatLocation[0];
    }

    /**
     * Returns just the name, so lists and logs show only that.
     */
    @Override
    public String toString() {
        return name;
    }

    private String getLocationString() {
        return lonLatLocation == null ? "null": "[" + lonLatLocation[0] + "," + lonLatLocation[1] + "]";
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
