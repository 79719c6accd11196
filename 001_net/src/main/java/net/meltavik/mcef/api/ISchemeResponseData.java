package net.meltavik.mcef.api;

/**
 * The scheme response data
 */
public interface ISchemeResponseData {

    /**
     * Gets the number of bytes to read
     * @return The byte count to read
     */
    int getBytesToRead();

    /**
     * Gets the data as a byte array
     * @return The byte array to read from
     */
    byte[] getDataArray();

    /**
     * Sets the amount read
     * @param amtRead The amount currently read (set to 0 to disable reading)
     */
    void setAmountRead(int amtRead);

}
