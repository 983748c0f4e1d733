/*
 * Holds a city's name and its responsible authority; bean validation requires both to be non-null
 * and non-empty, and toString shows only the name.
 */
package de.ixtebex.hoerimit.common.model;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Repräsentiert eine Stadt
 *
 */
public class City extends BaseEntity {

	@NotNull
	@NotEmpty
	private String name;

	@NotNull
	@NotEmpty
	private String responsibleAuthority;

	/**
	 * Leaves both fields null, so validation fails until both setters have been called.
	 */
	public City() {

	}

	public City(String name, String responsibleAuthority) {
		this.name = name;
		this.responsibleAuthority = responsibleAuthority;
	}


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResponsibleAuthority() {
		return responsibleAuthority;
	}

	public void setResponsibleAuthority(String responsibleAuthority) {
		this.responsibleAuthority = responsibleAuthority;
	}

    @Override
    public String toString() {
        return name;
    }
}
