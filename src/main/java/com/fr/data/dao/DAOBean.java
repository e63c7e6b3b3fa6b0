package com.fr.data.dao;

/**
 * A bean kept by the DAO: its id is the number its row got, -1 while it has none.
 */
public abstract class DAOBean {

    /**
     * -1 until the bean has a row. CompatiableIDFCMapper treats negative ids as none.
     */
    protected long id = -1;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
