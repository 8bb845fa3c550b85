package cc.garbelix.response;

import java.util.List;

public class CarTypeResponse extends CommonResponse {
    private List<CarType> carType;
    private List<CarType> car;

    public List<CarType> getCarType() {
        return carType;
    }

    public void setCarType(List<CarType> carType) {
        this.carType = carType;
    }

    public List<CarType> getCar() {
        return car;
    }

    public void setCar(List<CarType> car) {
        this.car = car;
    }
}
