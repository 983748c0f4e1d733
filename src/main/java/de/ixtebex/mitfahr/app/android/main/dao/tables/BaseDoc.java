/*
 * Keeps a domain entity as a JSON string in one table row, keyed by the entity's UUID. setEntity
 * serializes the entity with one shared Jackson mapper, and getEntity parses it back into the
 * class that each subclass returns from getEntityClass. Subclasses copy chosen entity fields into
 * extra columns so rows can be queried without parsing the JSON.
 */
package de.ixtebex.mitfahr.app.android.main.dao.tables;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.field.DatabaseField;

import de.ixtebex.hoerimit.common.model.BaseEntity;

import java.io.IOException;
import java.util.UUID;

public abstract class BaseDoc<E extends BaseEntity> {

    public static interface COLS {
        public static final String CHANGED_LOCALLY="changed";
    }

    /**
     * The id is generated, but explicit inserts keep the entity's own id, which setEntity places
     * here.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true, unique = true)
    public UUID uid;

    @DatabaseField(width=2048)
    public String doc;

    @DatabaseField
    public boolean deleted;


    @JsonIgnore
    @DatabaseField(columnName = COLS.CHANGED_LOCALLY)
    public boolean changed;

    protected static ObjectMapper mapper=new ObjectMapper();

    public String getDoc(){
      return doc;
    };




    /**
     * Returns null when doc cannot be parsed; the error is only printed.
     */
    public E getEntity(){
        E result=null;
        try {

            result=mapper.readValue(doc, getEntityClass());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }



    public void setEntity(E entity){
        this.uid=entity.id;
        try {
            this.doc=mapper.writeValueAsString(entity);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            // By the time this is thrown, uid already holds the new entity's id.
            throw new IllegalArgumentException(e);
        }
    }

    abstract  Class<E> getEntityClass();

    public String toString() {
        return this.getClass().getSimpleName()+":"+uid+" changed:"+changed + " doc:"+doc;
    }


}
