/*
 * Declares the operations for saving, removing, listing and looking up video draft records.
 */
package com.jalvinia.db.videouploaddb;

import java.util.List;

public interface VideoDraftDao {

    public void add(VideoDraft videoDraft);

    public void delete(VideoDraft videoDraft);

    public void upload(VideoDraft videoDraft);

    public List<VideoDraft> findAll();

    public boolean find(VideoDraft videoDraft);
}
