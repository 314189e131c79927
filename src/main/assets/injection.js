function () {
    var request = new XMLHttpRequest();
    request.open('HEAD', document.location.href);
    request.onload = function () { Android.sendStatusCode(String(request.status)); };
    request.send();
}
