/*
 * Extends the common result envelope with two lists of CarType entries, carType and car, each
 * exposed only through a getter.
 */
package cc.garbelix.response;

import java.util.List;

public class CarTypeResponse extends CommonResponse {
    private List<CarType> carType;
    private List<CarType> car;

    public List<CarType> getCarType() {
        return carType;
    }

    public List<CarType> getCar() {
        return car;
    }
}
