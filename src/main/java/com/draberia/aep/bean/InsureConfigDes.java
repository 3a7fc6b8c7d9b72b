/*
 * Holds one int setting per coverage, with plain getters and setters and no checks or derived
 * values. The _avoid fields, vehicleCompulsoryIns and vehicleTax start at -1. The _tbid, _price
 * and blddx_bl fields start at Java's int default of 0, so only the first group has a value that
 * tells an untouched field apart from one set to 0. Unlike the other beans in this package, it is
 * not Serializable.
 */
package com.draberia.aep.bean;

public class InsureConfigDes {

    // 车损险
    int csx_avoid = -1;
    /**
     * Has no initializer, so it reads 0 until set, unlike csx_avoid, which starts at -1.
     */
    int csx_tbid;
    // 全车盗抢险
    int qcdqx_avoid = -1;
    int qcdqx_tbid;
    // 车身划痕险
    int cshhx_price;
    // 玻璃单独破碎险
    int blddx_bl;
    // 自燃损失险
    int zrssx_tbid;
    // 涉水险
    int ssx_tbid;
    // 第三者责任险
    int dszzrx_price;
    /**
     * The third-party, driver and passenger groups each pair a price starting at 0 with an _avoid
     * field starting at -1.
     */
    int dszzrx_avoid = -1;
    // 驾驶员责任险
    int jsyzrxx_price;
    int jsyzrxx_avoid = -1;
    // 乘客责任险
    int ckzrx_price;
    int ckzrx_avoid = -1;
    //交强险
    int vehicleCompulsoryIns = -1;
    //车船税
    int vehicleTax = -1;
    /**
     * Also starts at -1 and is the only _avoid field without a matching price or id field.
     */
    int buyjqx_avoid = -1;

    public int getBuyjqx_avoid() {
        return buyjqx_avoid;
    }

    /**
     * Stores any int without a range check, so passing -1 returns the field to its initial value.
     */
    public void setBuyjqx_avoid(int buyjqx_avoid) {
        this.buyjqx_avoid = buyjqx_avoid;
    }

    public int getCsx_tbid() {
        return csx_tbid;
    }

    public void setCsx_tbid(int csx_tbid) {
        this.csx_tbid = csx_tbid;
    }

    public int getCsx_avoid() {
        return csx_avoid;
    }

    public void setCsx_avoid(int csx_avoid) {
        this.csx_avoid = csx_avoid;
    }

    public int getQcdqx_tbid() {
        return qcdqx_tbid;
    }

    public void setQcdqx_tbid(int qcdqx_tbid) {
        this.qcdqx_tbid = qcdqx_tbid;
    }

    public int getQcdqx_avoid() {
        return qcdqx_avoid;
    }

    public void setQcdqx_avoid(int qcdqx_avoid) {
        this.qcdqx_avoid = qcdqx_avoid;
    }

    public int getCshhx_price() {
        return cshhx_price;
    }

    public void setCshhx_price(int cshhx_price) {
        this.cshhx_price = cshhx_price;
    }

    public int getBlddx_bl() {
        return blddx_bl;
    }

    public void setBlddx_bl(int blddx_bl) {
        this.blddx_bl = blddx_bl;
    }

    public int getZrssx_tbid() {
        return zrssx_tbid;
    }

    public void setZrssx_tbid(int zrssx_tbid) {
        this.zrssx_tbid = zrssx_tbid;
    }

    public int getSsx_tbid() {
        return ssx_tbid;
    }

    public void setSsx_tbid(int ssx_tbid) {
        this.ssx_tbid = ssx_tbid;
    }

    public int getDszzrx_price() {
        return dszzrx_price;
    }

    public void setDszzrx_price(int dszzrx_price) {
        this.dszzrx_price = dszzrx_price;
    }

    public int getDszzrx_avoid() {
        return dszzrx_avoid;
    }

    public void setDszzrx_avoid(int dszzrx_avoid) {
        this.dszzrx_avoid = dszzrx_avoid;
    }

    public int getJsyzrxx_price() {
        return jsyzrxx_price;
    }

    public void setJsyzrxx_price(int jsyzrxx_price) {
        this.jsyzrxx_price = jsyzrxx_price;
    }

    public int getJsyzrxx_avoid() {
        return jsyzrxx_avoid;
    }

    public void setJsyzrxx_avoid(int jsyzrxx_avoid) {
        this.jsyzrxx_avoid = jsyzrxx_avoid;
    }

    public int getCkzrx_price() {
        return ckzrx_price;
    }

    public void setCkzrx_price(int ckzrx_price) {
        this.ckzrx_price = ckzrx_price;
    }

    public int getCkzrx_avoid() {
        return ckzrx_avoid;
    }

    public void setCkzrx_avoid(int ckzrx_avoid) {
        this.ckzrx_avoid = ckzrx_avoid;
    }

	public int getVehicleCompulsoryIns() {
		return vehicleCompulsoryIns;
	}

	/**
	 * Accepts any int, including -1, which is also this field's starting value.
	 */
	public void setVehicleCompulsoryIns(int vehicleCompulsoryIns) {
		this.vehicleCompulsoryIns = vehicleCompulsoryIns;
	}

	public int getVehicleTax() {
		return vehicleTax;
	}

	public void setVehicleTax(int vehicleTax) {
		this.vehicleTax = vehicleTax;
	}

}
