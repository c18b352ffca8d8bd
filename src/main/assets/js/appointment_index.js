/*
 * Script of the appointment page, served from the app's assets by X5WebViewFragment in place of
 * the remote index.js. It gives the page its bridge to the app:
 *   appointment.post(cmd, data, callback) sends {cid, cmd, data} through webViewApp.postMsg;
 *   window.onNativeMsg(key, packet) takes the app's reply (a packet or its JSON text) and hands it
 *   to the callback waiting on the same cid.
 */
(function (w) {
    var seq = 0, waiting = {};
    w.appointment = {
        post: function (cmd, data, callback) {
            var packet = {cid: ++seq, cmd: cmd, data: data === undefined ? null : data};
            if (callback) waiting[packet.cid] = callback;
            if (w.webViewApp && w.webViewApp.postMsg) {
                w.webViewApp.postMsg(JSON.stringify(packet));
                return true;
            }
            delete waiting[packet.cid];
            return false;
        }
    };
    w.onNativeMsg = function (key, packet) {
        var msg = typeof packet === 'string' ? JSON.parse(packet) : packet;
        var callback = msg && waiting[msg.cid];
        if (callback) {
            delete waiting[msg.cid];
            callback(msg.data, msg.message, key);
        }
    };
})(window);
