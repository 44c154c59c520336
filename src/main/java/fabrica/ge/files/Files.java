/*
 * Two lookups from a file name to a File, one per kind of storage.
 */
package fabrica.ge.files;

/**
 * Resolves names to files: internal ones ship with the program, external ones are written by it.
 */
public interface Files {

    File internal(String filename);

    File external(String filename);
}
