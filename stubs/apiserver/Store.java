// Stands in for the app's API server: the in-memory accounts, drivers, orders, saved addresses, income,
// broadcasts and uploads behind each endpoint of notes/api.md, and the push messages their flows queue.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

class Store {
    /** 服务范围 (CommonAddressAddActivity: 5 公里之内), also the radius for new-order pushes and nearby cars */
    static final double RANGE_KM = 5;
    static final int PAGE_SIZE = 10;

    final Map<String, JsonObject> customers = new LinkedHashMap<>(), drivers = new LinkedHashMap<>(),
            orders = new LinkedHashMap<>(), addresses = new LinkedHashMap<>(), broadcasts = new LinkedHashMap<>();
    final Map<String, List<String>> applicants = new HashMap<>(); // order id -> drivers who applied
    final Map<String, Set<String>> receivers = new HashMap<>();   // broadcast id -> customers who got it
    final Set<String> onBoard = new HashSet<>();                  // orders whose passenger is on board
    final List<JsonObject> comments = new ArrayList<>(), incomes = new ArrayList<>(), credits = new ArrayList<>();
    final Map<String, JsonObject> devices = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();            // phone -> last validation code
    final Map<String, byte[]> files = new HashMap<>();            // "moduleCode/moduleId" -> bytes
    final Map<String, JsonArray> queues = new HashMap<>();        // client id -> pushes not fetched yet
    final Map<String, List<String>> pushLog = new HashMap<>();    // client id -> every payload queued
    private final Random random = new Random();
    private int seq = 1000, pushSeq;

    /** path after "api/"; null = no such endpoint */
    JsonObject call(String path, JsonObject q, String base) {
        return switch (path) {
            case "Customer/RandomValidation" -> s(q, "Telephone").isEmpty() ? err("手机号必填")
                    : ok(obj("ValidationCodeValue", issueCode(s(q, "Telephone"))));
            case "Customer/Login", "Customer/Regist" -> login(q);
            case "Device" -> device(q);
            case "Customer/UpdateClientId" -> updateClientId(customers, q);
            case "Driver/UpdateClientId" -> updateClientId(drivers, q);
            case "Customer/ClearClientID" -> {
                release(customers, s(q, "ClientID"));
                release(drivers, s(q, "ClientID"));
                yield ok("");
            }
            case "Customer/GetVersion" -> ok(obj("VersionCode", 1, "VersionName", "1.0", "DownloadUrl", "", "Description", ""));
            case "Customer/GetCustomerById" -> customers.containsKey(s(q, "CustomerId"))
                    ? ok(pick(customers.get(s(q, "CustomerId")), "Id", "Name", "PortraitUrl", "Telephone")) : err("用户不存在");
            case "Customer/UpdateUserInfo" -> updateUserInfo(q);
            case "Customer/UploadPhoto" -> uploadPhoto(q, base);
            case "Customer/GetPriceDistance" -> priceDistance(q);
            case "Customer/SendOrder" -> sendOrder(q);
            case "Customer/AssignDriver" -> assignDriver(q);
            case "Customer/CancelOrder" -> cancelOrder(q);
            case "Customer/IsMoneyChecked" -> !orders.containsKey(s(q, "OrderId")) ? err("订单不存在")
                    : b(orders.get(s(q, "OrderId")), "IsMoneyChecked") ? err("订单已支付") : ok(null);
            case "Customer/CheckedMoney" -> checkedMoney(q);
            case "Customer/AddEvaluation" -> addEvaluation(q);
            case "Customer/ListOrder" -> ok(page(where(orders.values(), "CustomerId", s(q, "Id")), q));
            case "Driver/ListOrder" -> ok(page(where(orders.values(), "DriverId", s(q, "Id")), q));
            case "Customer/GetEvaluationByOrderId" -> evaluation(orders.get(s(q, "OrderId")));
            case "Customer/GetDriverById" -> driverById(drivers.get(s(q, "DriverId")));
            case "Customer/GetDriverRating" -> ok(obj("Rating", rating(s(q, "DriverId"))));
            case "Customer/GetDriverXY" -> drivers.containsKey(s(q, "DriverId"))
                    ? ok(loc(drivers.get(s(q, "DriverId")))) : err("司机不存在");
            case "Customer/UpdateXY", "Driver/UpdateXY" -> updateXY(q);
            case "Customer/listNearbyDrivers" -> nearbyDrivers(q);
            case "Customer/GetDriverInfo" -> driverInfo(s(q, "Telephone"));
            case "Driver/DriverIsFree" -> driverIsFree(q);
            case "Driver/GetDriverStatue" -> drivers.containsKey(s(q, "DriverId"))
                    ? ok(obj("IsFree", b(drivers.get(s(q, "DriverId")), "IsFree"))) : err("司机不存在");
            case "Driver/DriverApplicationOrder" -> applyOrder(q);
            case "Driver/DriverAcceptOrder" -> acceptOrder(q);
            case "Driver/RefuseOrder" -> refuseOrder(q);
            case "Driver/ReceivedCustomer" -> receivedCustomer(q);
            case "Driver/FinishOrder" -> finishOrder(q);
            case "Driver/CancelOrderByDriver" -> cancelOrderByDriver(q);
            case "Driver/GetCustomerXY" -> customerXY(s(q, "CustomerId"));
            case "Driver/AddCreditRecord" -> {
                credits.add(q);
                yield ok(null);
            }
            case "Driver/UpdateUserInfo" -> updateDriverInfo(q);
            case "Customer/GetCommonAddressByCustomerId" -> ok(array(where(addresses.values(), "CustomerId", s(q, "CustomerId"))));
            case "Customer/AddCommonAddress" -> addAddress(q);
            case "Customer/UpdateCommonAddress" -> addresses.containsKey(s(q, "Id")) ? putAddress(q) : err("更新失败");
            case "Customer/DeleteCommonAddress" -> addresses.remove(s(q, "CommonAddressId")) != null ? ok(null) : err("删除失败");
            case "Driver/ListIncome" -> listIncome(q);
            case "Driver/CheckOpenId" -> checkOpenId(customers.get(s(q, "CustomerId")));
            case "Driver/AddPayment" -> addPayment(q);
            case "Driver/WeChatTransfers" -> transfer(q);
            case "Customer/SendValidationForPassword" -> sendPasswordCode(q);
            case "Customer/SetTransferPassWord" -> setPassword(q);
            case "Customer/CheckTransferPassWord" -> s(customers.get(s(q, "CustomerId")), "TransferPassWord").isEmpty()
                    ? err("未设置提现密码") : ok(pick(customers.get(s(q, "CustomerId")), "TransferPassWord"));
            case "Customer/SendBroadcast" -> sendBroadcast(q);
            case "Customer/GetLastestBroadcast" -> broadcasts.isEmpty() ? err("暂时没有最新广播")
                    : ok(publicBroadcast(new ArrayList<>(broadcasts.values()).get(broadcasts.size() - 1)));
            case "Customer/UpdateBroadcast" -> updateBroadcast(q);
            case "Customer/BroadcastsReceiveAdd" -> receiveBroadcast(q);
            case "Customer/BroadcastsCommentAdd" -> addComment(q);
            case "Customer/IsCommentSubmit" -> ok(obj("HasComment", commented(s(q, "BroadcastId"), s(q, "CustomerId"))));
            case "Customer/GetBroadcastCommentCount" -> commentCount(q);
            case "Customer/ListBroadcasts" -> listBroadcasts(q);
            default -> null;
        };
    }

    /** multipart uploads: every file part is kept as "partName/owner" (owner = broadcastId or customerId) */
    JsonObject upload(String path, Map<String, String> fields, Map<String, byte[]> parts) {
        boolean card = path.equals("FileUpload/UploadCardPhoto"), license = path.equals("FileUpload/UploadCarLisence");
        if (!card && !license && !path.equals("FileUpload/UploadBroadCastPhoto")) {
            return null;
        }
        String owner = fields.get(card || license ? "customerId" : "broadcastId");
        if (owner == null || parts.isEmpty()) {
            return err("上传失败");
        }
        parts.forEach((name, bytes) -> files.put(name + "/" + owner, bytes));
        JsonObject dr = byPhone(drivers, s(customers.get(owner), "Telephone"));
        if (dr != null) {
            dr.addProperty(card ? "IDApproveStatus" : "DriverLicenseApproveStatus", 2); // 2 = 认证中
        }
        return ok(null);
    }

    /** GET stub/pushes: hands over and clears the queue of a client id */
    JsonArray fetchPushes(String clientId) {
        JsonArray list = queues.remove(clientId);
        return list == null ? new JsonArray() : list;
    }

    // ---------------------------------------------------------------- accounts

    private String issueCode(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": (" + code + ")验证码");
        return code;
    }

    private JsonObject login(JsonObject q) {
        String phone = s(q, "Telephone");
        if (phone.isEmpty() || !s(q, "ValidationCode").equals(codes.get(phone))) {
            return err("验证码错误");
        }
        codes.remove(phone);
        JsonObject c = byPhone(customers, phone);
        if (c == null) {
            c = obj("Id", nextId(), "Telephone", phone, "Name", "", "PortraitUrl", "",
                    "IsPlayBroadcast", true, "IsReceiveBroadcast", true);
            customers.put(s(c, "Id"), c);
        }
        JsonObject r = ok(pick(c, "Id", "Telephone", "Name", "PortraitUrl", "IsPlayBroadcast", "IsReceiveBroadcast"));
        r.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        return r;
    }

    private JsonObject device(JsonObject q) {
        JsonObject d = parse(s(q, "device"));
        devices.put(s(d, "user_id"), d);
        return ok(null);
    }

    /** a client id belongs to the last user of that kind who registered it */
    private JsonObject updateClientId(Map<String, JsonObject> users, JsonObject q) {
        JsonObject u = users.get(s(q, "CustomerId"));
        if (u == null) {
            return err("用户不存在");
        }
        release(users, s(q, "ClientId"));
        u.addProperty("ClientId", s(q, "ClientId"));
        return ok(null);
    }

    private static void release(Map<String, JsonObject> users, String clientId) {
        for (JsonObject o : users.values()) {
            if (s(o, "ClientId").equals(clientId)) {
                o.remove("ClientId");
            }
        }
    }

    private JsonObject updateUserInfo(JsonObject q) {
        String id = s(q, "CustomerIdOrDriverId");
        if (customers.containsKey(id)) {
            customers.get(id).addProperty("Name", s(q, "UserName"));
        } else if (drivers.containsKey(id)) {
            drivers.get(id).addProperty("UserName", s(q, "UserName"));
        } else {
            return err("用户不存在");
        }
        return ok(null);
    }

    private JsonObject uploadPhoto(JsonObject q, String base) {
        JsonObject c = customers.get(s(q, "ObjectId"));
        if (c == null) {
            return err("用户不存在");
        }
        files.put("portrait/" + s(c, "Id"), Base64.getMimeDecoder().decode(s(q, "PhotoStr")));
        String url = base + "api/File/RetrievePic?moduleId=" + s(c, "Id") + "&moduleCode=portrait";
        c.addProperty("PortraitUrl", url);
        return ok(obj("PhotoPath", url));
    }

    // ---------------------------------------------------------------- drivers

    /** the driver record of an account's phone, made on the first request */
    private JsonObject driverInfo(String phone) {
        JsonObject dr = byPhone(drivers, phone), c = byPhone(customers, phone);
        if (dr == null && c == null) {
            return err("用户不存在");
        }
        if (dr == null) {
            String id = nextId();
            dr = obj("Id", id, "Telephone", phone, "CarNo", id, "UserName", s(c, "Name"), "IsFree", false, "CarType", 1,
                    "CarLicense", "", "StartDistance", "1000", "StartPrice", "5",
                    "DriverLicenseApproveStatus", 0, "IDApproveStatus", 0);
            drivers.put(id, dr);
        }
        return ok(pick(dr, "Id", "Telephone", "CarNo", "UserName", "IsFree", "CarType", "CarLicense", "StartDistance",
                "StartPrice", "DriverLicenseApproveStatus", "IDApproveStatus"));
    }

    private JsonObject updateDriverInfo(JsonObject q) {
        JsonObject dr = drivers.get(s(q, "CustomerIdOrDriverId"));
        if (dr == null) {
            return err("司机不存在");
        }
        for (String k : new String[]{"CarLicense", "UserName", "CarType", "CarNo", "StartDistance", "StartPrice"}) {
            if (q.has(k)) {
                dr.add(k, q.get(k));
            }
        }
        return ok(null);
    }

    private JsonObject driverIsFree(JsonObject q) {
        JsonObject dr = drivers.get(s(q, "DriverId"));
        if (dr == null) {
            return err("司机不存在");
        }
        dr.addProperty("IsFree", b(q, "IsFree"));
        return ok(obj("IsFree", b(q, "IsFree")));
    }

    /** {Id, Lat, Lon} of a customer or a driver (ids are unique across both) */
    private JsonObject updateXY(JsonObject q) {
        JsonObject u = customers.containsKey(s(q, "Id")) ? customers.get(s(q, "Id")) : drivers.get(s(q, "Id"));
        if (u == null) {
            return err("用户不存在");
        }
        for (String k : new String[]{"Lat", "Lon"}) {
            if (q.has(k)) {
                u.addProperty(k, s(q, k));
            }
        }
        return ok(null);
    }

    private JsonObject nearbyDrivers(JsonObject q) {
        JsonArray list = new JsonArray();
        for (JsonObject dr : drivers.values()) {
            if (b(dr, "IsFree") && !s(dr, "Telephone").equals(s(q, "Telephone"))
                    && km(s(dr, "Lat"), s(dr, "Lon"), s(q, "Lat"), s(q, "Lon")) <= RANGE_KM) {
                list.add(obj("CarType", i(dr, "CarType"), "CarNo", s(dr, "CarNo"), "Lat", d(dr, "Lat"), "Lon", d(dr, "Lon")));
            }
        }
        return ok(list);
    }

    /** the passenger's last position, else the pickup point of the passenger's active order */
    private JsonObject customerXY(String customerId) {
        JsonObject c = customers.get(customerId);
        if (c != null && !s(c, "Lat").isEmpty()) {
            return ok(loc(c));
        }
        for (JsonObject o : where(orders.values(), "CustomerId", customerId)) {
            if (i(o, "OrderStatus") == 0) {
                return ok(o.get("FromLoc"));
            }
        }
        return err("暂无乘客位置");
    }

    private JsonObject driverById(JsonObject dr) {
        if (dr == null) {
            return err("司机不存在");
        }
        return ok(obj("Id", s(dr, "Id"), "Telephone", s(dr, "Telephone"), "UserName", s(dr, "UserName"),
                "PortraitUrl", s(byPhone(customers, s(dr, "Telephone")), "PortraitUrl")));
    }

    /** average of the ratings the driver's orders got, rounded */
    private int rating(String driverId) {
        int sum = 0, n = 0;
        for (JsonObject o : where(orders.values(), "DriverId", driverId)) {
            if (b(o, "HasEvaluated")) {
                sum += i(o, "Rating");
                n++;
            }
        }
        return n == 0 ? 0 : Math.round((float) sum / n);
    }

    // ---------------------------------------------------------------- orders

    /** 起步价 5 元含 1 公里, 之后每公里 2 元 */
    private JsonObject priceDistance(JsonObject q) {
        JsonObject from = loc(q, "FromLoc"), to = loc(q, "ToLoc");
        double km = km(s(from, "lat"), s(from, "lon"), s(to, "lat"), s(to, "lon"));
        if (km > RANGE_KM) {
            return err("小车的服务范围是5公里之内");
        }
        return ok(obj("Distance", round(km), "TotalPrice", round(5 + 2 * Math.max(0, km - 1))));
    }

    /** makes the order and sends it (push 0) to the free drivers in range */
    private JsonObject sendOrder(JsonObject q) {
        JsonObject c = customers.get(s(q, "CustomerId"));
        if (c == null) {
            return err("用户不存在");
        }
        String id = nextId(), now = now();
        JsonObject o = obj("Id", id, "HasEvaluated", false, "From", s(q, "From"), "FromLoc", loc(q, "FromLoc"),
                "To", s(q, "To"), "ToLoc", loc(q, "ToLoc"), "CustomerId", s(c, "Id"), "DriverId", "",
                "Distance", d(q, "Distance"), "TotalPrice", d(q, "TotalPrice"), "HasSentToDriver", false,
                "HasSentToCustomer", false, "OrderStatus", 0, "SendToDriverTime", "", "CheckedValue", 0,
                "DriverAcceptOrderTime", "", "ModifiedDate", now, "CarNo", "", "DriverTelephone", "", "IsMoneyChecked", false,
                "CustomerName", s(c, "Name"), "CustomerTelephone", s(c, "Telephone"), "DriverName", "",
                "CustomerMessage", s(q, "CustomerMessage"), "CreatedDate", now);
        orders.put(id, o);
        JsonObject push = obj("PushMessageCategory", 0, "Version", "2", "OrderId", id, "From", s(o, "From"), "To", s(o, "To"),
                "CustomerId", s(c, "Id"), "Telephone", s(c, "Telephone"), "Distance", d(o, "Distance"),
                "TotalPrice", d(o, "TotalPrice"), "CustomerMessage", s(o, "CustomerMessage"),
                "FromLoc", o.get("FromLoc"), "ToLoc", o.get("ToLoc"));
        for (JsonObject dr : drivers.values()) {
            if (b(dr, "IsFree") && !busy(dr) && driverKm(dr, o) <= RANGE_KM) {
                push(driverCid(dr), push);
                o.addProperty("HasSentToDriver", true);
                o.addProperty("SendToDriverTime", now);
            }
        }
        return ok(o);
    }

    /** new flow: the driver applies, the passenger gets the driver's card (push 14) */
    private JsonObject applyOrder(JsonObject q) {
        JsonObject o = orders.get(s(q, "OrderId")), dr = drivers.get(s(q, "DriverId"));
        if (o == null || dr == null) {
            return err("订单或司机不存在");
        }
        if (!open(o)) {
            return err("订单已被抢");
        }
        List<String> apps = applicants.computeIfAbsent(s(o, "Id"), k -> new ArrayList<>());
        if (!apps.contains(s(dr, "Id"))) {
            apps.add(s(dr, "Id"));
            double km = driverKm(dr, o);
            push(customerCid(o), obj("PushMessageCategory", 14, "OrderId", s(o, "Id"), "DriverId", s(dr, "Id"),
                    "Distance", km == Double.MAX_VALUE ? d(o, "Distance") : round(km), "CarNo", s(dr, "CarNo"),
                    "CarType", i(dr, "CarType"), "CarLicense", s(dr, "CarLicense"), "TotalPrice", d(o, "TotalPrice"),
                    "DriverTelephone", s(dr, "Telephone"), "CurrentLoc", currentLoc(dr, o),
                    "StartDistance", d(dr, "StartDistance"), "StartPrice", d(dr, "StartPrice"), "Name", s(dr, "UserName"),
                    "IDApproveStatus", i(dr, "IDApproveStatus") == 1,
                    "DriverLicenseApproveStatus", i(dr, "DriverLicenseApproveStatus") == 1,
                    "EvluationAvg", rating(s(dr, "Id"))));
        }
        return ok(null);
    }

    /** old flow: the driver takes the order at once; the passenger gets push 1, other applicants 12 */
    private JsonObject acceptOrder(JsonObject q) {
        JsonObject o = orders.get(s(q, "OrderId")), dr = drivers.get(s(q, "DriverId"));
        if (o == null || dr == null) {
            return err("订单或司机不存在");
        }
        if (!open(o)) {
            return err("订单已被抢");
        }
        assign(o, dr);
        JsonObject push = card(dr, o);
        push.addProperty("PushMessageCategory", 1);
        push.addProperty("OrderId", s(o, "Id"));
        push(customerCid(o), push);
        tellApplicants(o, s(dr, "Id"), 12);
        return ok(card(dr, o));
    }

    /** the passenger picks an applicant: push 15 to that driver, 12 to the others */
    private JsonObject assignDriver(JsonObject q) {
        JsonObject o = orders.get(s(q, "OrderId")), dr = drivers.get(s(q, "DriverId"));
        if (o == null || dr == null) {
            return err("订单或司机不存在");
        }
        if (!open(o)) {
            return err("订单已指派司机");
        }
        if (!applicants.getOrDefault(s(o, "Id"), List.of()).contains(s(dr, "Id"))) {
            return err("该司机未申请此订单");
        }
        assign(o, dr);
        push(driverCid(dr), obj("PushMessageCategory", 15, "OrderId", s(o, "Id"), "CustomerTelephone", s(o, "CustomerTelephone")));
        tellApplicants(o, s(dr, "Id"), 12);
        return ok(card(dr, o));
    }

    /** a refusal withdraws the driver's application, if any (push 16) */
    private JsonObject refuseOrder(JsonObject q) {
        JsonObject o = orders.get(s(q, "OrderId"));
        if (o == null) {
            return err("订单不存在");
        }
        if (applicants.getOrDefault(s(o, "Id"), new ArrayList<>()).remove(s(q, "DriverId"))) {
            push(customerCid(o), obj("PushMessageCategory", 16, "OrderId", s(o, "Id"), "DriverId", s(q, "DriverId")));
        }
        return ok(null);
    }

    /** passenger cancels: the assigned driver gets 2 (3 once on board), applicants get 5 */
    private JsonObject cancelOrder(JsonObject q) {
        JsonObject o = orders.get(s(q, "OrderId"));
        if (o == null || i(o, "OrderStatus") != 0) {
            return err("订单无法取消");
        }
        String id = s(o, "Id"), driverId = s(o, "DriverId");
        cancel(o);
        if (!driverId.isEmpty()) {
            push(driverCid(drivers.get(driverId)), obj("PushMessageCategory", onBoard.contains(id) ? 3 : 2,
                    "CustomerId", s(o, "CustomerId"), "DriverId", driverId, "OrderId", id));
        }
        tellApplicants(o, "", 5);
        return ok(null);
    }

    /** the assigned driver cancels the order, or an applicant withdraws; the passenger gets 16 */
    private JsonObject cancelOrderByDriver(JsonObject q) {
        JsonObject o = orders.get(s(q, "OrderId"));
        String driverId = s(q, "DriverId");
        if (o == null || i(o, "OrderStatus") != 0) {
            return err("订单无法取消");
        }
        if (driverId.equals(s(o, "DriverId"))) {
            cancel(o);
        } else if (!applicants.getOrDefault(s(o, "Id"), new ArrayList<>()).remove(driverId)) {
            return err("订单无法取消");
        }
        push(customerCid(o), obj("PushMessageCategory", 16, "OrderId", s(o, "Id"), "DriverId", driverId));
        return ok(null);
    }

    private JsonObject receivedCustomer(JsonObject q) {
        JsonObject o = orders.get(s(q, "OrderId"));
        if (o == null || i(o, "OrderStatus") != 0 || s(o, "DriverId").isEmpty()) {
            return err("订单状态错误");
        }
        onBoard.add(s(o, "Id"));
        o.addProperty("ModifiedDate", now());
        push(customerCid(o), obj("PushMessageCategory", 6, "OrderId", s(o, "Id")));
        return ok(null);
    }

    /** the trip ends (OrderStatus 2); the passenger gets 10 (MainActivity: 行程结束, 结算) */
    private JsonObject finishOrder(JsonObject q) {
        JsonObject o = orders.get(s(q, "OrderId"));
        if (o == null || i(o, "OrderStatus") != 0 || !s(o, "DriverId").equals(s(q, "DriverId"))) {
            return err("订单状态错误");
        }
        o.addProperty("OrderStatus", 2);
        o.addProperty("ModifiedDate", now());
        push(customerCid(o), obj("PushMessageCategory", 10, "OrderId", s(o, "Id")));
        return ok(null);
    }

    /** IsMoneyChecked=false only records the pay model (online pre-pay); true settles the order,
     *  credits the driver's income and tells the driver (push 11) */
    private JsonObject checkedMoney(JsonObject q) {
        JsonObject o = orders.get(s(q, "OrderId"));
        if (o == null) {
            return err("订单不存在");
        }
        if (b(o, "IsMoneyChecked")) {
            return err("订单已支付");
        }
        o.addProperty("PayModel", i(q, "PayModel"));
        if (b(q, "IsMoneyChecked")) {
            double value = d(q, "CheckedValue") < 0 ? d(o, "TotalPrice") : d(q, "CheckedValue");
            o.addProperty("IsMoneyChecked", true);
            o.addProperty("CheckedValue", value);
            o.addProperty("ModifiedDate", now());
            JsonObject dr = drivers.get(s(o, "DriverId"));
            if (dr != null) {
                income(s(byPhone(customers, s(dr, "Telephone")), "Id"), s(o, "CustomerTelephone"), value, i(q, "PayModel"));
                push(driverCid(dr), obj("PushMessageCategory", 11, "OrderId", s(o, "Id"), "Message", "乘客已完成支付",
                        "IsOrderFinished", i(o, "OrderStatus") == 2));
            }
        }
        return ok(null);
    }

    private JsonObject addEvaluation(JsonObject q) {
        JsonObject o = orders.get(s(q, "OrderId"));
        if (o == null) {
            return err("订单不存在");
        }
        o.addProperty("Rating", Math.max(0, Math.min(5, i(q, "Rating"))));
        o.addProperty("HasEvaluated", true);
        return ok(null);
    }

    private JsonObject evaluation(JsonObject o) {
        if (o == null) {
            return err("订单不存在");
        }
        JsonObject r = pick(o, "DriverTelephone", "DriverName", "CustomerTelephone", "CustomerName");
        r.addProperty("Rating", i(o, "Rating"));
        return ok(r);
    }

    private boolean open(JsonObject o) {
        return i(o, "OrderStatus") == 0 && s(o, "DriverId").isEmpty();
    }

    private boolean busy(JsonObject dr) {
        for (JsonObject o : where(orders.values(), "DriverId", s(dr, "Id"))) {
            if (i(o, "OrderStatus") == 0) {
                return true;
            }
        }
        return false;
    }

    private void assign(JsonObject o, JsonObject dr) {
        String now = now();
        o.addProperty("DriverId", s(dr, "Id"));
        o.addProperty("CarNo", s(dr, "CarNo"));
        o.addProperty("DriverTelephone", s(dr, "Telephone"));
        o.addProperty("DriverName", s(dr, "UserName"));
        o.addProperty("DriverAcceptOrderTime", now);
        o.addProperty("HasSentToCustomer", true);
        o.addProperty("ModifiedDate", now);
    }

    /** cancelled orders have nothing left to pay */
    private void cancel(JsonObject o) {
        o.addProperty("OrderStatus", 1);
        o.addProperty("IsMoneyChecked", true);
        o.addProperty("ModifiedDate", now());
    }

    /** closes the applications of an order, pushing the category to every applicant but one */
    private void tellApplicants(JsonObject o, String except, int category) {
        List<String> apps = applicants.remove(s(o, "Id"));
        for (String driverId : apps == null ? List.<String>of() : apps) {
            if (!driverId.equals(except)) {
                push(driverCid(drivers.get(driverId)), obj("PushMessageCategory", category, "OrderId", s(o, "Id")));
            }
        }
    }

    private JsonObject card(JsonObject dr, JsonObject o) {
        return obj("CarNo", s(dr, "CarNo"), "DriverId", s(dr, "Id"), "DriverTelephone", s(dr, "Telephone"),
                "Name", s(dr, "UserName"), "CurrentLoc", currentLoc(dr, o));
    }

    private JsonObject currentLoc(JsonObject dr, JsonObject o) {
        return s(dr, "Lat").isEmpty() ? o.getAsJsonObject("FromLoc").deepCopy() : loc(dr);
    }

    private double driverKm(JsonObject dr, JsonObject o) {
        JsonObject from = o.getAsJsonObject("FromLoc");
        return km(s(dr, "Lat"), s(dr, "Lon"), s(from, "lat"), s(from, "lon"));
    }

    // ---------------------------------------------------------------- saved addresses

    private JsonObject addAddress(JsonObject q) {
        q.addProperty("Id", nextId());
        return putAddress(q);
    }

    private JsonObject putAddress(JsonObject q) {
        addresses.put(s(q, "Id"), q);
        return ok(q);
    }

    // ---------------------------------------------------------------- income, WeChat account, withdrawal password

    private void income(String owner, String phone, double value, int payModel) {
        incomes.add(obj("Id", nextId(), "Owner", owner, "CustomerTelephone", phone, "CheckedValue", round(value),
                "PayModel", payModel, "CreatedDate", now(), "PlatformAward", 0));
    }

    /** sum of an account's income rows with the given pay models */
    private double sum(String owner, int... payModels) {
        double total = 0;
        for (JsonObject r : where(incomes, "Owner", owner)) {
            for (int m : payModels) {
                total += i(r, "PayModel") == m ? d(r, "CheckedValue") : 0;
            }
        }
        return round(total);
    }

    /** PayModel 0 cash, 1 online, 2/3/6 awards, 4 withdrawal, 5 broadcast pay (online) */
    private JsonObject listIncome(JsonObject q) {
        String owner = s(q, "CustomerId");
        double cash = sum(owner, 0), online = sum(owner, 1, 5), award = sum(owner, 2, 3, 6);
        return ok(obj("Income", page(where(incomes, "Owner", owner), q), "TotalIncome", round(cash + online + award),
                "OnlineMoney", online, "PlatformAward", award, "HasTransferedAmount", sum(owner, 4)));
    }

    private JsonObject checkOpenId(JsonObject c) {
        return s(c, "OpenId").isEmpty() ? err("未绑定微信") : ok(pick(c, "OpenId", "WeChat"));
    }

    private JsonObject addPayment(JsonObject q) {
        JsonObject c = customers.get(s(q, "CustomerId"));
        if (c == null) {
            return err("用户不存在");
        }
        c.addProperty("OpenId", s(q, "OpenId"));
        c.addProperty("WeChat", s(q, "WeChat"));
        return ok(null);
    }

    private JsonObject transfer(JsonObject q) {
        JsonObject c = customers.get(s(q, "CustomerId"));
        if (c == null) {
            return err("用户不存在");
        }
        if (s(c, "TransferPassWord").isEmpty() || !s(c, "TransferPassWord").equals(s(q, "TransferPassWord"))) {
            return err("提现密码错误");
        }
        if (s(c, "OpenId").isEmpty()) {
            return err("未绑定微信");
        }
        String owner = s(c, "Id");
        double fee = d(q, "TotalFee"), balance = sum(owner, 1, 2, 3, 5, 6) - sum(owner, 4);
        if (fee <= 0 || fee > balance + 1e-9) {
            return err("可提现余额不足");
        }
        income(owner, s(c, "Telephone"), fee, 4);
        return ok(null);
    }

    private JsonObject sendPasswordCode(JsonObject q) {
        JsonObject c = customers.get(s(q, "CustomerId"));
        String phone = c == null ? s(q, "Telephone") : s(c, "Telephone");
        if (phone.isEmpty()) {
            return err("手机号必填");
        }
        issueCode(phone);
        return ok(null);
    }

    private JsonObject setPassword(JsonObject q) {
        JsonObject c = customers.get(s(q, "CustomerId"));
        if (c == null) {
            return err("用户不存在");
        }
        if (!s(q, "ValidationCode").equals(codes.get(s(c, "Telephone")))) {
            return err("验证码错误");
        }
        if (s(q, "TransferPassWord").isEmpty()) {
            return err("提现密码必填");
        }
        codes.remove(s(c, "Telephone"));
        c.addProperty("TransferPassWord", s(q, "TransferPassWord"));
        return ok(null);
    }

    // ---------------------------------------------------------------- broadcasts

    /** stores it and sends it (push 13) to the other customers who receive broadcasts */
    private JsonObject sendBroadcast(JsonObject q) {
        String sender = s(q, "BroadcastCustomerId");
        if (!customers.containsKey(sender)) {
            return err("用户不存在");
        }
        JsonObject bc = obj("Id", nextId(), "BroadcastCustomerId", sender, "LocationName", s(q, "LocationName"),
                "LocationLat", d(q, "LocationLat"), "LocationLon", d(q, "LocationLon"),
                "MessageContent", s(q, "MessageContent"), "Telephone", s(q, "Telephone"), "CreatedDate", now());
        broadcasts.put(s(bc, "Id"), bc);
        for (JsonObject c : customers.values()) {
            if (b(c, "IsReceiveBroadcast") && !s(c, "Id").equals(sender)) {
                push(s(c, "ClientId"), obj("PushMessageCategory", 13, "Broadcast", publicBroadcast(bc)));
            }
        }
        return ok(bc);
    }

    private JsonObject publicBroadcast(JsonObject bc) {
        return pick(bc, "Id", "BroadcastCustomerId", "LocationName", "MessageContent", "CreatedDate");
    }

    private JsonObject updateBroadcast(JsonObject q) {
        JsonObject c = customers.get(s(q, "CustomerId"));
        if (c == null) {
            return err("用户不存在");
        }
        for (String k : new String[]{"IsReceiveBroadcast", "IsPlayBroadcast"}) {
            if (q.has(k)) {
                c.addProperty(k, b(q, k));
            }
        }
        return ok(null);
    }

    private JsonObject receiveBroadcast(JsonObject q) {
        if (!broadcasts.containsKey(s(q, "BroadcastId"))) {
            return err("广播不存在");
        }
        receivers.computeIfAbsent(s(q, "BroadcastId"), k -> new HashSet<>()).add(s(q, "CustomerId"));
        return ok(null);
    }

    /** Grades 0 like / 1 fake (once per customer), 2 tip: the tip goes to the sender's income (PayModel 5) */
    private JsonObject addComment(JsonObject q) {
        JsonObject bc = broadcasts.get(s(q, "BroadcastId"));
        String customerId = s(q, "CustomerId");
        int grades = i(q, "Grades");
        if (bc == null || grades < 0 || grades > 2) {
            return err("评论失败");
        }
        if (grades < 2 && commented(s(bc, "Id"), customerId)) {
            return err("已经评论过了");
        }
        comments.add(obj("BroadcastId", s(bc, "Id"), "CustomerId", customerId, "Grades", grades));
        if (grades == 2) {
            income(s(bc, "BroadcastCustomerId"), s(customers.get(customerId), "Telephone"), d(q, "Amount"), 5);
        }
        return ok(null);
    }

    /** has the customer liked or flagged the broadcast */
    private boolean commented(String broadcastId, String customerId) {
        for (JsonObject c : where(comments, "BroadcastId", broadcastId)) {
            if (s(c, "CustomerId").equals(customerId) && i(c, "Grades") < 2) {
                return true;
            }
        }
        return false;
    }

    private JsonObject commentCount(JsonObject q) {
        int[] counts = new int[3];
        for (JsonObject c : where(comments, "BroadcastId", s(q, "BroadcastId"))) {
            counts[i(c, "Grades")]++;
        }
        return ok(obj("AgreeCount", counts[0], "NoAgreeCount", counts[1], "RewardCount", counts[2],
                "HasComment", commented(s(q, "BroadcastId"), s(q, "CustomerId")) ? 1 : 0));
    }

    /** the customer's sent (IsReceived 0) and received (1) broadcasts */
    private JsonObject listBroadcasts(JsonObject q) {
        String customerId = s(q, "CustomerId");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject bc : broadcasts.values()) {
            boolean sent = s(bc, "BroadcastCustomerId").equals(customerId);
            if (sent || receivers.getOrDefault(s(bc, "Id"), Set.of()).contains(customerId)) {
                JsonObject m = publicBroadcast(bc);
                m.addProperty("IsReceived", sent ? 0 : 1);
                m.addProperty("HasCommented", commented(s(bc, "Id"), customerId) ? 1 : 0);
                mine.add(m);
            }
        }
        return ok(page(mine, q));
    }

    // ---------------------------------------------------------------- pushes

    private void push(String clientId, JsonObject payload) {
        if (clientId.isEmpty()) {
            return;
        }
        pushSeq++;
        queues.computeIfAbsent(clientId, k -> new JsonArray())
                .add(obj("payload", payload.toString(), "taskid", "t" + pushSeq, "messageid", "m" + pushSeq));
        pushLog.computeIfAbsent(clientId, k -> new ArrayList<>()).add(payload.toString());
    }

    private String customerCid(JsonObject o) {
        return s(customers.get(s(o, "CustomerId")), "ClientId");
    }

    /** the driver's own client id, else the one of the account with the driver's phone (same device) */
    private String driverCid(JsonObject dr) {
        String cid = s(dr, "ClientId");
        return cid.isEmpty() ? s(byPhone(customers, s(dr, "Telephone")), "ClientId") : cid;
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject ok(Object data) {
        JsonObject r = obj("rst", "OK", "msg", "");
        if (data != null) {
            put(r, "Data", data);
        }
        return r;
    }

    static JsonObject err(String msg) {
        return obj("rst", "Error", "msg", msg);
    }

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < keyValues.length; n += 2) {
            put(o, (String) keyValues[n], keyValues[n + 1]);
        }
        return o;
    }

    private static void put(JsonObject o, String key, Object v) {
        if (v instanceof JsonElement) {
            o.add(key, (JsonElement) v);
        } else if (v instanceof Number) {
            o.addProperty(key, (Number) v);
        } else if (v instanceof Boolean) {
            o.addProperty(key, (Boolean) v);
        } else {
            o.addProperty(key, (String) v);
        }
    }

    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) {
            if (o.has(k)) {
                r.add(k, o.get(k).deepCopy());
            }
        }
        return r;
    }

    /** the field as text ("" when missing, null or the object itself is null) */
    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double d(JsonObject o, String key) {
        try {
            return Double.parseDouble(s(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int i(JsonObject o, String key) {
        return (int) d(o, key);
    }

    private static boolean b(JsonObject o, String key) {
        return Boolean.parseBoolean(s(o, key));
    }

    static JsonObject parse(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** the last position (Lat, Lon) of a customer or driver as a Loc */
    private static JsonObject loc(JsonObject u) {
        return obj("lat", s(u, "Lat"), "lon", s(u, "Lon"));
    }

    /** a Loc {lat, lon} sent as an object or as a JSON string */
    private static JsonObject loc(JsonObject q, String key) {
        JsonElement e = q.get(key);
        JsonObject l = e != null && e.isJsonObject() ? e.getAsJsonObject().deepCopy() : parse(s(q, key));
        return l.has("lat") ? l : obj("lat", "", "lon", "");
    }

    static JsonObject byPhone(Map<String, JsonObject> users, String phone) {
        for (JsonObject o : users.values()) {
            if (!phone.isEmpty() && s(o, "Telephone").equals(phone)) {
                return o;
            }
        }
        return null;
    }

    private static List<JsonObject> where(Collection<JsonObject> all, String key, String value) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : all) {
            if (!value.isEmpty() && s(o, key).equals(value)) {
                r.add(o);
            }
        }
        return r;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray r = new JsonArray();
        list.forEach(r::add);
        return r;
    }

    /** newest first, PageIndex from 1; an empty array past the end */
    private static JsonArray page(List<JsonObject> list, JsonObject q) {
        JsonArray r = new JsonArray();
        int from = (Math.max(1, i(q, "PageIndex")) - 1) * PAGE_SIZE;
        for (int n = from; n < Math.min(list.size(), from + PAGE_SIZE); n++) {
            r.add(list.get(list.size() - 1 - n));
        }
        return r;
    }

    /** great-circle distance in km; unknown positions are infinitely far */
    private static double km(String lat1, String lon1, String lat2, String lon2) {
        try {
            double p1 = Math.toRadians(Double.parseDouble(lat1)), p2 = Math.toRadians(Double.parseDouble(lat2));
            double dl = Math.toRadians(Double.parseDouble(lon2) - Double.parseDouble(lon1));
            double h = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
            return 2 * 6371 * Math.asin(Math.sqrt(h));
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private String nextId() {
        return String.valueOf(++seq);
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }
}
